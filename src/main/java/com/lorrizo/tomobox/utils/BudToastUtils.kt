package com.lorrizo.tomobox.utils

import com.blankj.utilcode.util.ToastUtils

/**
 * The app's short toast; callable from any thread.
 */
object BudToastUtils {

    @JvmStatic
    fun showShort(message: String?) {
        ToastUtils.showShort(message)
    }
}
