/*
 * A ConstraintLayout-based button that inflates a layout holding a text view and a loading image,
 * reads its styled XML attributes once in the constructor, and then switches between a normal look
 * and a spinning loading state. Clicks pass through two flags: canClick, which showLoading clears
 * and hideLoading restores, and isBtnEnable, which only the click-gate setters change. The
 * listener fires only when both flags are true. The enabled and disabled looks live in four fields
 * (background resource IDs, where -1 means unset, and text colours, where 0 means unset).
 * setBtnIsEnable applies these fields, while setButtonBackground and the text-colour setters only
 * store them.
 */
package com.lorrizo.tomobox.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.databinding.CustomBtnWithLoadingBinding

open class CustomBtnWithLoading : ConstraintLayout {
    private lateinit var binding: CustomBtnWithLoadingBinding
    /**
     * Cleared only while the loading state is shown, so taps during loading are dropped.
     */
    private var canClick = true
    /**
     * The caller-controlled click gate, kept apart from the enabled or disabled look.
     */
    private var isBtnEnable = true
    private var mContext:Context? = null
    /**
     * Drawable resource IDs for the two backgrounds; -1 means no drawable is swapped in for that
     * state.
     */
    private var customBtnWithLoadingTextSizeBackgroundEnable: Int = -1
    private var customBtnWithLoadingTextSizeBackgroundUnable: Int = -1
    private var customBtnEnableTextColor :Int = 0
    private var customBtnUnableTextColor : Int = 0
    private var customBtnTextSingleLine = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // In the layout editor the constructor returns here, so binding and mContext are never set
        // and setBtnIsEnable does nothing.
        if (isInEditMode) {
            return
        }
        mContext = context
        canClick = true
        isBtnEnable = true
        val view = View.inflate(context, R.layout.custom_btn_with_loading, this)
        binding = CustomBtnWithLoadingBinding.bind(view)
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CustomBtnWithLoading)
        val customBtnWithLoadingImageWidth =
            attrsArray.getDimension(R.styleable.CustomBtnWithLoading_customBtnWithLoadingImageWidth, 0F)
        val customBtnWithLoadingImageHeight =
            attrsArray.getDimension(R.styleable.CustomBtnWithLoading_customBtnWithLoadingImageHeight, 0F)
        // Both sizes must be non-zero; if only one is given, the image keeps the size from the
        // layout.
        if (customBtnWithLoadingImageWidth != 0F && customBtnWithLoadingImageHeight != 0F){
            binding.customBtnLoadingImage.layoutParams.width = customBtnWithLoadingImageWidth.toInt()
            binding.customBtnLoadingImage.layoutParams.height = customBtnWithLoadingImageHeight.toInt()
        }
        val customBtnWithLoadingTextSize =
            attrsArray.getDimension(R.styleable.CustomBtnWithLoading_customBtnWithLoadingTextSize, 0F)
        // getDimension gives pixels. Converting to dp and setting it as DIP brings it back to
        // about the same pixels, e.g. 42px at density 3 is 14dp, which is 42px again. Without the
        // attribute the text keeps its default size.
        if (customBtnWithLoadingTextSize != 0F) {
            binding.customBtnTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,SizeUtils.px2dp(customBtnWithLoadingTextSize))
        }

        // 0 is the "not set" marker here and in setBtnIsEnable, so a fully transparent colour
        // counts as unset and the text keeps its default colour.
        customBtnEnableTextColor = attrsArray.getColor(R.styleable.CustomBtnWithLoading_customBtnWithLoadingTextColor, 0)
        if (customBtnEnableTextColor != 0) {
            binding.customBtnTextView.setTextColor(customBtnEnableTextColor)
        }

        // Only stored here; it takes effect the first time setBtnIsEnable(false) runs.
        customBtnUnableTextColor = attrsArray.getColor(R.styleable.CustomBtnWithLoading_customBtnWithLoadingTextColorUnable, 0)

        val customBtnWithLoadingText =
            attrsArray.getString(R.styleable.CustomBtnWithLoading_customBtnWithLoadingText)
        // A missing attribute gives null, which leaves the text empty.
        binding.customBtnTextView.text = customBtnWithLoadingText
        customBtnWithLoadingTextSizeBackgroundUnable = attrsArray.getResourceId(
            R.styleable.CustomBtnWithLoading_customBtnWithLoadingTextSizeBackgroundUnable,
            -1)
        customBtnWithLoadingTextSizeBackgroundEnable = attrsArray.getResourceId(
            R.styleable.CustomBtnWithLoading_customBtnWithLoadingTextSizeBackgroundEnable,
            -1)
        customBtnTextSingleLine = attrsArray.getBoolean(R.styleable.CustomBtnWithLoading_customBtnWithLoadingTextSingleLine, true)
        binding.customBtnTextView.setSingleLine(customBtnTextSingleLine)

        val customBtnMinWidth =  attrsArray.getDimension(R.styleable.CustomBtnWithLoading_customBtnMinWidth, 0F)
        // The same minimum goes on the root and the text view, so the text area is not narrower
        // than the button.
        if (customBtnMinWidth > 0F){
            binding.customBtnWithLoadingRoot.minWidth = customBtnMinWidth.toInt()
            binding.customBtnTextView.minWidth = customBtnMinWidth.toInt()
        }

        // The constructor starts with the disabled background but the enabled text colour; the
        // enabled background appears only after setBtnIsEnable(true).
        if (customBtnWithLoadingTextSizeBackgroundUnable != -1){
            binding.customBtnWithLoadingRoot.background = ContextCompat.getDrawable(context, customBtnWithLoadingTextSizeBackgroundUnable)
        }
        // Names match exactly and are case-sensitive; a missing or unknown name leaves the
        // layout's typeface in place.
        val customBtnFontStyle = attrsArray.getString(R.styleable.CustomBtnWithLoading_customBtnFontStyle) ?: ""
        when(customBtnFontStyle){
            "regular" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.regular
            }
            "medium" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.medium
            }
            "heavy" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.heavy
            }
            "black" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.black
            }
            "medium_oblique" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.mediumOblique
            }
            "montMedium" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.montMedium
            }
            "montBold" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.montBold
            }
            "montSemiBold" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.montSemiBold
            }
            "montBlack" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.montBlack
            }
            "nunitoBold" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.nunitoBold
            }
            "nunitoSemiBold" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.nunitoSemiBold
            }
            "nunitoExtraBold" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.nunitoExtraBold
            }
            "nunitoBlack" ->{
                binding.customBtnTextView.typeface = TextTypeFaceUtil.nunitoBlack
            }
        }
        // The loading picture is set as the background, not the image source, so setLoadingImg
        // replaces it the same way.
        binding.customBtnLoadingImage.background =
            ContextCompat.getDrawable(context, R.mipmap.ic_loading)

        // Recycled only after the last attribute read, since the array must not be used
        // afterwards.
        attrsArray.recycle()
    }

    fun setCustomTextAutoLayout(text:String){
        binding.customBtnTextView.text = text
        // Asks for a new measure so the button can resize to fit the new text.
        binding.customBtnTextView.requestLayout()
    }

    fun setCustomText(text: CharSequence){
        binding.customBtnTextView.text = text
    }

    fun getCustomText():String{
        return binding.customBtnTextView.text.toString()
    }

    fun setLoadingImg(drawable: Drawable?){
        // A null drawable keeps the current loading image.
        drawable?.let {
            binding.customBtnLoadingImage.background = it
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Both flags are read at click time, so later changes to them apply to a listener that is
        // already set. Passing null still installs this wrapper, which then does nothing.
        super.setOnClickListener {
            if (canClick && isBtnEnable) {
                l?.onClick(it)
            }
        }
    }


    /**
     * Changes only the look, not isBtnEnable. When disabling without a disabled colour, the
     * enabled colour is used. Without either colour, the current colour stays.
     */
    fun setBtnIsEnable(isEnable: Boolean) {
        // mContext is set only outside edit mode, so in the editor this whole call is skipped.
        mContext?.let {
            if (!isEnable){
                if (customBtnWithLoadingTextSizeBackgroundUnable != -1){
                    binding.customBtnWithLoadingRoot.background = ContextCompat.getDrawable(it, customBtnWithLoadingTextSizeBackgroundUnable)
                }
                if (customBtnUnableTextColor != 0){
                    binding.customBtnTextView.setTextColor(customBtnUnableTextColor)
                }else if (customBtnEnableTextColor != 0){
                    binding.customBtnTextView.setTextColor(customBtnEnableTextColor)
                }
            }else{
                if (customBtnWithLoadingTextSizeBackgroundEnable != -1){
                    binding.customBtnWithLoadingRoot.background = ContextCompat.getDrawable(it, customBtnWithLoadingTextSizeBackgroundEnable)
                }

                if (customBtnEnableTextColor != 0){
                    binding.customBtnTextView.setTextColor(customBtnEnableTextColor)
                }
            }
        }
    }

    /**
     * Sets the click gate and the look directly without touching the stored colours or
     * backgrounds, so a later setBtnIsEnable call replaces this look wherever a stored value is
     * set. A null background removes the background.
     */
    fun setBtnCustom(btnCanClick:Boolean,textColor:Int, btnBackground: Drawable?){
        isBtnEnable = btnCanClick
        binding.customBtnTextView.setTextColor(textColor)
        binding.customBtnWithLoadingRoot.background = btnBackground
    }

    fun setBtnIsEnable(isEnable: Boolean, btnCanClick: Boolean) {
        // The look and the gate are independent: setBtnIsEnable(false, true) shows the disabled
        // look but still passes clicks.
        setBtnIsEnable(isEnable)
        isBtnEnable = btnCanClick
    }

    fun setBtnCanClick(canClick: Boolean){
        // Leaves the look and canClick alone, so a button in the loading state stays unclickable
        // regardless of this value.
        isBtnEnable = canClick
    }

    fun showLoading(){
        canClick = false
        // The text is made INVISIBLE rather than GONE so it keeps its space and the button does
        // not shrink to the image.
        binding.customBtnLoadingImage.visibility = View.VISIBLE;
        binding.customBtnTextView.visibility = View.INVISIBLE;
        AnimationUtils.rotateLoading(binding.customBtnLoadingImage)
    }

    fun hideLoading(){
        // Clicks come back only if isBtnEnable is also true; that flag is not changed here.
        canClick = true
        binding.customBtnLoadingImage.clearAnimation()
        binding.customBtnLoadingImage.visibility = View.INVISIBLE
        binding.customBtnTextView.visibility = View.VISIBLE
    }

    fun setButtonBackground(enableDrawableResId: Int, unableDrawableResId: Int) {
        // Nothing is redrawn here; for example, after setButtonBackground(a, b) the button shows a
        // only when setBtnIsEnable(true) is next called.
        customBtnWithLoadingTextSizeBackgroundEnable = enableDrawableResId
        customBtnWithLoadingTextSizeBackgroundUnable = unableDrawableResId
    }

    fun setButtonTextColor(enableColorResId: Int, unableColorResId: Int) {
        // Colour resource IDs are resolved to colour values right away with the view's own
        // context. As with setButtonBackground, they show only on the next setBtnIsEnable call.
        customBtnEnableTextColor = ContextCompat.getColor(context, enableColorResId)
        customBtnUnableTextColor = ContextCompat.getColor(context, unableColorResId)
    }

    fun setButtonTextColorByColorStr(enColorStr: String, unColorStr: String) {
        // Color.parseColor throws on a bad string. With ("#FF0000", "bad"), the enabled colour
        // becomes red and the disabled colour keeps its old value. If the first string is bad,
        // neither value changes.
        try {
            customBtnEnableTextColor = Color.parseColor(enColorStr)
            customBtnUnableTextColor = Color.parseColor(unColorStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setButtonTextGravity(gravity: Int) {
        binding.customBtnTextView.gravity = gravity
    }

    fun setButtonTextColorDirect(color: Int) {
        // This colour is not stored, so the next setBtnIsEnable call replaces it whenever a stored
        // colour for that state is set.
        binding.customBtnTextView.setTextColor(color)
    }

}
