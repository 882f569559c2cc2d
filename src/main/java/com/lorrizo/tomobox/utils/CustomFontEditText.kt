package com.lorrizo.tomobox.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

//自定义字体
open class CustomFontEditText : AppCompatEditText {

    constructor(context: Context) : this(context, null)

    /**
     * Passing editTextStyle keeps the standard edit text look; 0 would drop the theme's default
     * style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Fonts are not loaded in layout preview.
        if (isInEditMode) {
            return
        }

        val attrsArray = context.obtainStyledAttributes(attrs, com.lorrizo.tomobox.R.styleable.CustomFontEditText)
        val customEditFontStyle =
            attrsArray.getString(com.lorrizo.tomobox.R.styleable.CustomFontEditText_customEditFontStyle)?:""
        // Absent or unknown values leave the typeface from the style untouched.
        when(customEditFontStyle){
            "regular" ->{
                typeface = TextTypeFaceUtil.getRegular()
            }
            "medium" ->{
                typeface = TextTypeFaceUtil.getMedium()
            }
            "heavy" ->{
                typeface = TextTypeFaceUtil.getHeavy()
            }
            "black" ->{
                typeface = TextTypeFaceUtil.getBlack()
            }
            "medium_oblique" ->{
                typeface = TextTypeFaceUtil.getMediumOblique()
            }
            "montMedium" ->{
                typeface = TextTypeFaceUtil.getMontMedium()
            }
            "montBold" ->{
                typeface = TextTypeFaceUtil.getMontBold()
            }
            "montSemiBold" ->{
                typeface = TextTypeFaceUtil.getMontSemiBold()
            }
            "montBlack" ->{
                typeface = TextTypeFaceUtil.getMontBlack()
            }
            "nunitoBold" ->{
                typeface = TextTypeFaceUtil.getNunitoBold()
            }
            "nunitoSemiBold" ->{
                typeface = TextTypeFaceUtil.getNunitoSemiBold()
            }
            "nunitoExtraBold" ->{
                typeface = TextTypeFaceUtil.getNunitoExtraBold()
            }
            "nunitoBlack" ->{
                typeface = TextTypeFaceUtil.getNunitoBlack()
            }
        }
        // Recycled only after the last read from the array.
        attrsArray.recycle()
    }

}
