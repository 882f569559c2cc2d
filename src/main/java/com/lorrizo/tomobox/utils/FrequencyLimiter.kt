package com.lorrizo.tomobox.utils

import android.os.SystemClock

/**
 * Runs an action at most once per interval: a call that comes sooner than intervalMillis after the
 * last action that ran is dropped. The first call always runs.
 */
class FrequencyLimiter(private val intervalMillis: Long) {

    private var lastRunAt = 0L
    private var hasRun = false

    fun executeWithFrequencyLimit(action: () -> Unit) {
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            if (hasRun && now - lastRunAt < intervalMillis) return
            hasRun = true
            lastRunAt = now
        }
        action()
    }
}
