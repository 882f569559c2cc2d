/*
 * Entry activity that installs the splash screen, then immediately forwards to UnityPlayerActivity
 * and finishes itself, so it shows no UI of its own.
 */
package com.lorrizo.tomobox.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity

@SuppressLint("CustomSplashScreen")
class RouteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        loadAppScreen()
    }

    private fun loadAppScreen() {
        startUnityPlayer()
        try {
            // Zero enter and exit animations make the hand-off look instant, and any exception
            // here is ignored.
            overridePendingTransition(0, 0)
        } catch (e: Exception) {
        }
    }

    private fun startUnityPlayer() {
        val newIntent = Intent(this, UnityPlayerActivity::class.java)
        if (intent != null) {
            intent.extras?.let {
                // The incoming extras are nested as a single Bundle under the key "bundle" rather
                // than copied as top-level extras. The data URI is copied unchanged.
                newIntent.putExtra("bundle", it)
            }
            newIntent.data = intent.data
        }
        startActivity(newIntent)
        finish()
    }
}
