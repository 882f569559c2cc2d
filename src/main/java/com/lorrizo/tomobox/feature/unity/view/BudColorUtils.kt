package com.lorrizo.tomobox.feature.unity.view

object BudColorUtils {
    /**
     * The colour with its alpha replaced by alpha (0 transparent .. 1 opaque).
     */
    @JvmStatic
    fun getColorWithAlpha(alpha: Float, color: Int): Int {
        val alphaByte = (alpha * 255).toInt().coerceIn(0, 255)
        return (alphaByte shl 24) or (color and 0x00FFFFFF)
    }
}
