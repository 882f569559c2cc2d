/*
 * Holds view animation helpers for Java and Kotlin callers.
 */
package com.lorrizo.tomobox.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object AnimationUtils {

    /** Spins a loading image around its centre until clearAnimation is called. */
    @JvmStatic
    fun rotateLoading(view: View) {
        val rotate = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // One full turn every 1000 ms; the linear interpolator keeps the speed even, so the
        // repeats join without a pause.
        rotate.duration = 1000
        rotate.interpolator = LinearInterpolator()
        rotate.repeatCount = Animation.INFINITE
        view.startAnimation(rotate)
    }
}
