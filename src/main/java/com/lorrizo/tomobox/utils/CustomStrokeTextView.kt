/*
 * Reads the view's styled attributes once, at construction, and applies them in turn: a typeface
 * chosen by name from TextTypeFaceUtil, a two-state colour list and the enabled flag. Any
 * attribute that is absent leaves the view's own default in place.
 */
package com.lorrizo.tomobox.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrizo.tomobox.R

/**
 * A text view with the app's font (customFontStyle, as CustomFontEditText reads it) and a text
 * colour for its enabled and disabled states (enableColor, unableColor; isClickEnable sets the
 * state).
 */
open class CustomStrokeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomStrokeTextView)
        // The layout editor preview skips the custom typefaces and keeps the default one.
        if (!isInEditMode) {
            // A missing or unknown name matches no branch, so the typeface stays as it is.
            when (a.getString(R.styleable.CustomStrokeTextView_customFontStyle)) {
                "regular" -> typeface = TextTypeFaceUtil.regular
                "medium" -> typeface = TextTypeFaceUtil.medium
                "heavy" -> typeface = TextTypeFaceUtil.heavy
                "black" -> typeface = TextTypeFaceUtil.black
                "medium_oblique" -> typeface = TextTypeFaceUtil.mediumOblique
                "montMedium" -> typeface = TextTypeFaceUtil.montMedium
                "montBold" -> typeface = TextTypeFaceUtil.montBold
                "montSemiBold" -> typeface = TextTypeFaceUtil.montSemiBold
                "montBlack" -> typeface = TextTypeFaceUtil.montBlack
                "nunitoBold" -> typeface = TextTypeFaceUtil.nunitoBold
                "nunitoSemiBold" -> typeface = TextTypeFaceUtil.nunitoSemiBold
                "nunitoExtraBold" -> typeface = TextTypeFaceUtil.nunitoExtraBold
                "nunitoBlack" -> typeface = TextTypeFaceUtil.nunitoBlack
            }
        }
        if (a.hasValue(R.styleable.CustomStrokeTextView_enableColor) || a.hasValue(R.styleable.CustomStrokeTextView_unableColor)) {
            // If only unableColor is set, the enabled colour falls back to the current text
            // colour. If only enableColor is set, the disabled colour copies it, so both states
            // look the same.
            val enable = a.getColor(R.styleable.CustomStrokeTextView_enableColor, currentTextColor)
            val unable = a.getColor(R.styleable.CustomStrokeTextView_unableColor, enable)
            // The first matching state set wins: the disabled entry must come first, because the
            // empty set matches every state.
            setTextColor(ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(unable, enable)))
        }
        // isEnabled changes only when the attribute is given; otherwise the view keeps its
        // default.
        if (a.hasValue(R.styleable.CustomStrokeTextView_isClickEnable)) isEnabled = a.getBoolean(R.styleable.CustomStrokeTextView_isClickEnable, true)
        // The typed array goes back to the system once every attribute has been read.
        a.recycle()
    }
}
