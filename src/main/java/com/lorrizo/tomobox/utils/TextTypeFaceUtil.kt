/*
 * Holds the app's bundled typefaces as lazily created singletons, each loaded from a font file in
 * the assets of the application returned by AppUtils.getApp(). A font is read only when its
 * property is first accessed, and the same Typeface object is returned afterwards. Kotlin's
 * default lazy is synchronized, so concurrent first reads create it once. @JvmStatic exposes each
 * one to Java callers as a static getter.
 */
package com.lorrizo.tomobox.utils

import android.graphics.Typeface
import com.jeremyliao.liveeventbus.utils.AppUtils

object TextTypeFaceUtil {
    /**
     * If the asset cannot be loaded, createFromAsset throws on first access; lazy caches no failed
     * result, so each later access tries to load again.
     */
    @JvmStatic
    val regular: Typeface by lazy {
        // The file is read on whichever thread first touches the property, so a first read from
        // the main thread does asset I/O there.
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-Regular.ttf"
        )
    }

    @JvmStatic
    val medium: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-Medium.ttf"
        )
    }

    @JvmStatic
    val heavy: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-Heavy.ttf"
        )
    }

    @JvmStatic
    val black: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-Black.ttf"
        )
    }

    @JvmStatic
    val blackOblique: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-BlackOblique.ttf"
        )
    }

    @JvmStatic
    val heavyOblique: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-HeavyOblique.ttf"
        )
    }

    @JvmStatic
    val mediumOblique: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Avenir-MediumOblique.ttf"
        )
    }

    @JvmStatic
    val nunitoBlack: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Nunito-Black.ttf"
        )
    }

    @JvmStatic
    val nunitoSemiBold: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Nunito-SemiBold.ttf"
        )
    }

    @JvmStatic
    val nunitoBold: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Nunito-Bold.ttf"
        )
    }

    @JvmStatic
    val nunitoExtraBold: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Nunito-ExtraBold.ttf"
        )
    }

    @JvmStatic
    val montBold: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Montserrat-Bold.ttf"
        )
    }

    @JvmStatic
    val montMedium: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Montserrat-Medium.ttf"
        )
    }

    @JvmStatic
    val montSemiBold: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Montserrat-SemiBold.ttf"
        )
    }

    @JvmStatic
    val montBlack: Typeface by lazy {
        Typeface.createFromAsset(
            AppUtils.getApp().assets,
            "fonts/Montserrat-Black.ttf"
        )
    }
}
