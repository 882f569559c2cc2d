package com.lorrizo.tomobox.utils

import android.os.SystemClock
import android.view.View

/**
 * Rejects a repeat of the same click (the same view, list position or IME action) that comes
 * within MIN_INTERVAL ms of the last one; each returns true when the click may go ahead.
 */
object DoubleCLickUtils {
    private const val MIN_INTERVAL = 500L

    private var lastKey: Any? = null
    private var lastTime = 0L

    private fun pass(key: Any): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (key == lastKey && now - lastTime < MIN_INTERVAL) return false
        lastKey = key
        lastTime = now
        return true
    }

    @JvmStatic
    fun isNotFastClick(view: View): Boolean = pass(view)

    @JvmStatic
    fun isAdapterNotFastClick(view: View, position: Int): Boolean = pass(Pair(view.id, position))

    @JvmStatic
    fun isKeyboardFastClick(actionId: Int): Boolean = pass("ime$actionId")
}
