package com.lorrizo.tomobox.utils

import android.content.res.Resources

object SizeUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (dp * metrics.density + 0.5f).toInt()
    }
    @JvmStatic
    fun px2dp(px: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        // Rounds to a whole dp, as dpToPx rounds to a whole pixel.
        return (px / metrics.density + 0.5f).toInt().toFloat()
    }

    /**
     * This is a member extension, so it can only be called with SizeUtils in scope.
     */
    fun Int.toBudPx(): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (this * metrics.density + 0.5f).toInt()
    }
}

/** dp to px, as SizeUtils.toBudPx. */
val Int.dp: Int
    get() = with(SizeUtils) { toBudPx() }
