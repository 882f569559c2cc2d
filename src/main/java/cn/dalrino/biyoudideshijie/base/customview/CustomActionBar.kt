/*
 * Builds a toolbar row from an inflated layout holding a back button, a title, a right text, a
 * right button with a loading state and a right icon. The constructor reads XML attributes into
 * the private fields, initView then applies those fields to the child views, and a posted task
 * adjusts height and padding in landscape. Later, public setters switch the bar between styles by
 * toggling child visibility, text and click listeners. actionBarBackgroundColor is shared by
 * initView, setBackGroundAlpha and setActionBarBackgroundColor, and canRightTextClick gates only
 * the listener set through setRightTextOrImageOnClickListener.
 */
package cn.dalrino.biyoudideshijie.base.customview

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.databinding.CustomsActionbarLayoutBinding
import com.lorrizo.tomobox.feature.unity.view.BudColorUtils
import com.lorrizo.tomobox.feature.unity.view.setOnCustomClickListener
import com.lorrizo.tomobox.utils.GlideLoadUtils

/**
 * Every public setter reads binding, so each one needs the constructor to have finished inflation
 * first.
 */
class CustomActionBar : LinearLayout {

    /**
     * These fields hold the XML attribute values between getAttrs and initView; after initView,
     * only actionBarBackgroundColor is read again.
     */
    private var rightImage = 0
    private var rightTextVisible = false
    private var rightBtnVisible = false
    private var rightIconVisible = false
    private var backBtnVisible = true
    private var titleVisible = true
    private var titleText: String = ""
    private var rightText: String = ""
    private var rightBtnText: String = ""
    /**
     * Kept in pixels. The default is 15dp, converted for the current density, for example 45px at
     * density 3.
     */
    private var titleTextSize = SizeUtils.dp2px(15f)
    private var rightBtnLoadingImage = 0
    /**
     * Zero means no attribute was given, which setBackGroundAlpha treats as unset.
     */
    private var actionBarBackgroundColor = 0
    /**
     * Zero disables the landscape height override, and landPaddingHorizontal works the same way.
     */
    private var landHeight = 0
    private var landPaddingHorizontal = 0
    private var backBtnImage = 0
    private lateinit var binding: CustomsActionbarLayoutBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // In the layout editor nothing is inflated and binding stays uninitialized, so the bar
        // renders empty there.
        if (isInEditMode) {
            return
        }
        val view = inflate(context, R.layout.customs_actionbar_layout, this)
        binding = CustomsActionbarLayoutBinding.bind(view)
        // getAttrs must run before initView, because initView only copies the fields that getAttrs
        // has filled.
        getAttrs(context, attrs)
        initView()
        // The task is deferred with post because layoutParams is only assigned once a parent adds
        // the view. Top and bottom padding are reset to 0 in landscape.
        post {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (landHeight > 0) {
                    layoutParams.height = landHeight
                    requestLayout()
                }
                if (landPaddingHorizontal > 0) {
                    setPadding(landPaddingHorizontal, 0, landPaddingHorizontal, 0)
                }
            }
        }
    }

    private fun getAttrs(context: Context, attrs: AttributeSet?) {
        // With no attrs, as in the one-argument constructor, every field keeps its initializer, so
        // the back button and title stay visible and everything on the right stays hidden.
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CustomActionBar)

            //默认true
            backBtnVisible = typedArray.getBoolean(R.styleable.CustomActionBar_backBtnVisible, true)
            //默认true
            titleVisible = typedArray.getBoolean(R.styleable.CustomActionBar_titleVisible, true)
            //默认false
            rightTextVisible =
                typedArray.getBoolean(R.styleable.CustomActionBar_rightTextOrIconVisible, false)
            //默认false
            rightBtnVisible =
                typedArray.getBoolean(R.styleable.CustomActionBar_rightBtnVisible, false)
            //默认false
            rightIconVisible =
                typedArray.getBoolean(R.styleable.CustomActionBar_rightIconVisible, false)
            //默认空字符串
            titleText = typedArray.getString(R.styleable.CustomActionBar_titleText) ?: ""
            //默认空字符串
            rightText = typedArray.getString(R.styleable.CustomActionBar_rightText) ?: ""
            //默认图片资源
            rightImage = typedArray.getResourceId(R.styleable.CustomActionBar_rightImage, 0)
            //默认空字符串
            rightBtnText = typedArray.getString(R.styleable.CustomActionBar_rightBtnText) ?: ""
            //loading 图片资源
            rightBtnLoadingImage =
                typedArray.getResourceId(R.styleable.CustomActionBar_rightBtnLoadingImage, 0)
            //默认颜色
            actionBarBackgroundColor =
                typedArray.getColor(R.styleable.CustomActionBar_actionBarBackgroundColor, 0)

            // Falls back to the current field value, which is the 15dp default in pixels.
            titleTextSize = typedArray.getDimensionPixelSize(
                R.styleable.CustomActionBar_titleTextSize,
                titleTextSize
            )

            landHeight = typedArray.getDimensionPixelSize(R.styleable.CustomActionBar_landHeight, 0)

            landPaddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.CustomActionBar_landPaddingHorizontal, 0)

            backBtnImage = typedArray.getResourceId(R.styleable.CustomActionBar_backBtnImage, 0)

            typedArray.recycle()
        }
    }


    private fun initView() {
        // This default tap finishes the hosting Activity; setBackOnClickListener replaces it.
        binding.headerBack.setOnClickListener {
            (context as Activity).finish()
        }
        // 设置back按钮
        binding.headerBack.visibility = if (backBtnVisible) VISIBLE else INVISIBLE
        // 设置title
        binding.headerTitle.visibility = if (titleVisible) VISIBLE else GONE
        // 设置右侧文字型菜单按钮
        binding.headerRightText.visibility = if (rightTextVisible) VISIBLE else GONE
        // 设置loading型右侧菜单按钮
        binding.headerRightBtn.visibility = if (rightBtnVisible) VISIBLE else GONE
        // 设置右侧图标
        binding.headerRightImage.visibility = if (rightIconVisible) VISIBLE else GONE
        // The custom back image is applied as the view's background, not as its image content.
        if (backBtnImage != 0) {
            binding.headerBack.setBackgroundResource(backBtnImage)
        }
        if (rightImage != 0) {
            binding.headerRightImage.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    rightImage
                )
            )
        }
        // The value is a drawable resource id. Zero, meaning unset, falls back to ic_loading.
        if (rightBtnLoadingImage != 0) {
            setBtnLoadingImage(
                ContextCompat.getDrawable(
                    context,
                    rightBtnLoadingImage
                )
            )
        } else {
            setBtnLoadingImage(
                ContextCompat.getDrawable(
                    context,
                    R.mipmap.ic_loading
                )
            )
        }
        // Empty attribute strings leave these views with empty text rather than hiding them.
        binding.headerRightText.text = rightText
        binding.headerTitle.text = titleText
        // The pixel size is turned back into dp and applied with the DIP unit. SizeUtils.px2dp
        // returns an Int, so fractional dp sizes are rounded. For example, 45px at density 3
        // becomes 15, which is then set as 15dip.
        binding.headerTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP, SizeUtils.px2dp(
                titleTextSize.toFloat()
            ).toFloat()
        )
        binding.headerRightBtn.setCustomText(rightBtnText)
        // When the attribute is unset, the colour is 0, which paints the root fully transparent.
        binding.rlActionBarRoot.setBackgroundColor(
            actionBarBackgroundColor
        )
    }

    fun setTitle(title: String) {
        binding.headerTitle.text = title
    }

    fun setRightTextVisibility(visibility: Int) {
        binding.headerRightText.visibility = visibility
    }

    /**
     * 设置左侧back 中间title 右侧是文本按钮的样式
     *
     * @param title        标题文字
     * @param rightText    右边文字
     * @param listener     右边点击监听器
     */
    fun setStyleTitleWithRightText(
        title: String,
        rightText: String,
        listener: View.OnClickListener,
    ) {
        setTitle(title)
        // The right button is hidden so that only the text is shown on the right. The back
        // button's visibility is left as it was.
        binding.headerRightText.visibility = VISIBLE
        binding.headerRightBtn.visibility = GONE
        binding.headerRightText.text = rightText
        binding.headerRightText.setOnCustomClickListener {
            listener.onClick(it)
        }
    }

    /**
     * 设置只显示右边文本,也就是所谓的右上角的文本按钮的样式.
     *
     * @param menuText 菜单文本
     * @param listener 菜单点击监听器
     */
    fun setStyleRightTextOnly(menuText: String, listener: View.OnClickListener) {
        // Everything but the right text is hidden. The back button uses GONE here, unlike the
        // INVISIBLE used elsewhere, so it takes no space.
        binding.headerBack.visibility = GONE
        binding.headerTitle.visibility = GONE
        binding.headerRightBtn.visibility = GONE
        binding.headerRightText.visibility = VISIBLE
        binding.headerRightText.text = menuText
        binding.headerRightText.setOnCustomClickListener {
            listener.onClick(it)
        }
    }

    fun setRightBtnOnClickListener(listener: View.OnClickListener) {
        binding.headerRightBtn.setOnCustomClickListener {
            listener.onClick(it)
        }
    }


    fun setRightTextOrImageOnClickListener(listener: View.OnClickListener) {
        binding.headerRightText.setOnCustomClickListener {
            // Taps are dropped while setRightTextEnable(false, …) is in effect. The listener
            // receives the whole action bar, not the tapped child view.
            if (canRightTextClick) {
                listener.onClick(this@CustomActionBar)
            }
        }
    }

    fun setRightIconOnClickListener(listener: View.OnClickListener) {
        binding.headerRightImage.setOnCustomClickListener {
            // As with the right text listener, the view passed on is the action bar itself.
            listener.onClick(this@CustomActionBar)
        }
    }

    fun setRightIconVisible(canVisible: Boolean) {
        binding.headerRightImage.visibility = if (canVisible) VISIBLE else GONE
    }

    fun setBackOnClickListener(listener: OnClickListener) {
        binding.headerBack.setOnClickListener(listener)
    }

    /**
     * The image is drawn as the background of headerRightText, not in headerRightImage. Any
     * existing text stays on top of it.
     */
    fun setStyleRightImage(title: String, menuImgResource: Int, listener: View.OnClickListener) {
        setTitle(title)
        binding.headerRightText.visibility = VISIBLE
        binding.headerRightBtn.visibility = GONE
        binding.headerRightText.setBackgroundResource(menuImgResource)
        binding.headerRightText.setOnCustomClickListener {
            listener.onClick(it)
        }
    }

    /**
     * 设置是btn按钮的情况.
     *
     * @param title    标题
     * @param btnText  btn文字
     * @param listener btn点击监听器
     */
    fun setStyleRightBtn(title: String, btnText: String, listener: View.OnClickListener) {
        setTitle(title)
        binding.headerRightBtn.visibility = VISIBLE
        binding.headerRightBtn.setCustomText(btnText)
        binding.headerRightText.visibility = GONE
        binding.headerRightBtn.setOnCustomClickListener {
            listener.onClick(it)
        }
    }

    /**
     * 设置没有back箭头的情况
     *
     * @param title 标题
     */
    fun setStyleNoBack(title: String) {
        setTitle(title)
        binding.headerBack.visibility = INVISIBLE
    }

    /**
     * Only the wrapper in setRightTextOrImageOnClickListener reads this flag. Listeners attached
     * through the setStyle methods ignore it.
     */
    private var canRightTextClick = true

    /**
     * Colour cases: canClick true and enable true gives white (#FFFFFF); canClick false gives grey
     * (#9E9E9E); enable false gives grey whatever canClick is.
     */
    public fun setRightTextEnable(canClick: Boolean, enable: Boolean = true) {
        canRightTextClick = canClick
        if (enable) {
            binding.headerRightText.setTextColor(
                if (canClick) {
                    Color.parseColor("#FFFFFF")
                } else {
                    Color.parseColor("#9E9E9E")
                }
            )
        } else {
            binding.headerRightText.setTextColor(Color.parseColor("#9E9E9E"))
        }
    }

    public fun setBackGroundAlpha(alpha: Float) {
        // A stored colour of 0 stands for both unset and explicit transparent, and either one
        // falls back to color_121212 before the alpha is applied.
        val backgroundColor =
            if (actionBarBackgroundColor == 0)
                ColorUtils.getColor(R.color.color_121212) else
                actionBarBackgroundColor
        // Recomputes from the stored base colour each time, so repeated calls do not stack alpha.
        binding.rlActionBarRoot.setBackgroundColor(
            BudColorUtils.getColorWithAlpha(
                alpha, backgroundColor
            )
        )
    }

    fun setBtnLoading(isShow: Boolean) {
        if (isShow) {
            binding.headerRightBtn.showLoading()
        } else {
            binding.headerRightBtn.hideLoading()
        }
    }

    fun setRightBtnVisible(isShow: Boolean) {
        binding.headerRightBtn.visibility = if (isShow) VISIBLE else GONE
    }

    fun setBtnEnable(enable: Boolean, canClick: Boolean) {
        // Both flags are passed straight to the right button's own setBtnIsEnable.
        // canRightTextClick is not involved.
        binding.headerRightBtn.setBtnIsEnable(enable, canClick)
    }


    fun setBtnLoadingImage(drawable: Drawable?) {
        binding.headerRightBtn.setLoadingImg(drawable)
    }

    fun setRightBtnText(text: String) {
        binding.headerRightBtn.setCustomText(text)
    }

    fun setHeadBackSrc(src: Int) {
        // Loads the resource as the back view's image through GlideLoadUtils, while
        // setHeaderBackBackground changes its background instead.
        GlideLoadUtils.getInstance().glideLoad(context, src, binding.headerBack)
    }

    fun setHeaderBackBackground(drawableId: Int) {
        binding.headerBack.setBackgroundResource(drawableId)
    }

    fun setHeaderTitleColor(color: Int) {
        // Expects a colour resource id, which is resolved here, not a packed ARGB value.
        binding.headerTitle.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setActionBarBackgroundColor(backgroundColor: Int) {
        // The parameter is a colour resource id. The resolved value is stored so that a later
        // setBackGroundAlpha uses this colour instead of the XML value or the fallback.
        actionBarBackgroundColor = ContextCompat.getColor(context, backgroundColor)
        binding.rlActionBarRoot.setBackgroundColor(actionBarBackgroundColor)
    }

}
