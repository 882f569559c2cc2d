package com.lorrizo.tomobox.feature.unity.view

import com.lorrizo.tomobox.view.BaseActivity

open class BaseLandActivity : BaseActivity() {
    /**
     * Stays 0 until setOriention is called.
     */
    private var oriention = 0
    override fun getOriention(): Int {
        return oriention
    }

    override fun setOriention(oriention: Int) {
        this.oriention = oriention
    }

}
