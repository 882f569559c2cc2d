/*
 * An AppCompatEditText that picks its typeface from the customEditFontStyle XML attribute when it
 * is built. The shorter constructors chain into the three-argument one, using editTextStyle as the
 * default style. It uses the same font-name table as CustomBtnWithLoading.
 */
package com.lorrizo.tomobox.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

//自定义字体
open class CustomFontEditText : AppCompatEditText {

    constructor(context: Context) : this(context, null)

    /**
     * R here is the appcompat one imported above, so the app's own styleables below need the full
     * package name.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // In the layout editor no attributes are read and the default typeface stays.
        if (isInEditMode) {
            return
        }

        val attrsArray = context.obtainStyledAttributes(attrs, com.lorrizo.tomobox.R.styleable.CustomFontEditText)
        val customEditFontStyle =
            attrsArray.getString(com.lorrizo.tomobox.R.styleable.CustomFontEditText_customEditFontStyle)?:""
        // Names match exactly; a missing or unknown name leaves the typeface chosen by the style.
        when(customEditFontStyle){
            "regular" ->{
                typeface = TextTypeFaceUtil.regular
            }
            "medium" ->{
                typeface = TextTypeFaceUtil.medium
            }
            "heavy" ->{
                typeface = TextTypeFaceUtil.heavy
            }
            "black" ->{
                typeface = TextTypeFaceUtil.black
            }
            "medium_oblique" ->{
                typeface = TextTypeFaceUtil.mediumOblique
            }
            "montMedium" ->{
                typeface = TextTypeFaceUtil.montMedium
            }
            "montBold" ->{
                typeface = TextTypeFaceUtil.montBold
            }
            "montSemiBold" ->{
                typeface = TextTypeFaceUtil.montSemiBold
            }
            "montBlack" ->{
                typeface = TextTypeFaceUtil.montBlack
            }
            "nunitoBold" ->{
                typeface = TextTypeFaceUtil.nunitoBold
            }
            "nunitoSemiBold" ->{
                typeface = TextTypeFaceUtil.nunitoSemiBold
            }
            "nunitoExtraBold" ->{
                typeface = TextTypeFaceUtil.nunitoExtraBold
            }
            "nunitoBlack" ->{
                typeface = TextTypeFaceUtil.nunitoBlack
            }
        }
        // Recycled only after the single read, since the array must not be used afterwards.
        attrsArray.recycle()
    }

}
