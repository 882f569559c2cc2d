/*
 * Hides both the navigation bar and the status bar of an activity; a null activity is ignored.
 */
package com.lorrizo.tomobox.utils

import android.app.Activity
import com.blankj.utilcode.util.BarUtils

object UIUtils {


    @JvmStatic
    fun hideSystemUI(activity: Activity?) {
        activity?.let {
            BarUtils.setNavBarVisibility(it, false)
            BarUtils.setStatusBarVisibility(it, false)
        }
    }
}
