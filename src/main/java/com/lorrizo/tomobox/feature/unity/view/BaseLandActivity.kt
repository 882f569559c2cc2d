package com.lorrizo.tomobox.feature.unity.view

import com.lorrizo.tomobox.view.BaseActivity

open class BaseLandActivity : BaseActivity() {
    /**
     * Stays 0 until it is set.
     */
    override var oriention = 0

}
