package com.lorrizo.tomobox.utils

import android.app.Application

/**
 * Holds the application the app injects at start, for code that has no context of its own.
 */
object ApplicationUtils {

    @get:JvmName("application")
    lateinit var application: Application
        private set

    @JvmStatic
    fun injectApplication(application: Application) {
        this.application = application
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : Application> getApplication(): T = application as T
}
