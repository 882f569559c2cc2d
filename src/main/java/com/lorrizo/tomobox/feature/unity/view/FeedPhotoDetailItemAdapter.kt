/*
 * Binds each PhotoInfo page of a banner to a pinch-zoom PhotoView, switching to a
 * SubsamplingScaleImageView for photos whose size is above 5120000. Zoom steps from any PhotoView
 * accumulate into one shared currentScale. That value drives Callback.showDownTownBanner and feeds
 * getPhotoScale, and resetScalePhotoView returns every bound PhotoView to scale 1. bindData loads
 * images only once createViewHolder has captured a context. getPhotoScale must not run before the
 * first bindData, because the lateinit view fields it reads would throw.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.PhotoInfo
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import java.io.File

class FeedPhotoDetailItemAdapter() : BaseBannerAdapter<PhotoInfo>() {

    companion object {
        const val MIN_SCALE = 1.0f
        const val MAX_SCALE = 5.0f
    }

    /**
     * Overwritten on every bindData, so it holds the most recently bound page's view.
     */
    lateinit var ivAvatarDetail: PhotoView

    lateinit var ivAvatarDetailLarge: SubsamplingScaleImageView

    private var context: Context? = null

    /**
     * Every distinct PhotoView bound so far, kept so resetScalePhotoView can reach pages that are
     * off screen; the contains check keeps a reused view from being added twice.
     */
    private val photoViews = mutableListOf<PhotoView>()

    /**
     * Running product of scale factors from every bound PhotoView, shared across pages; for
     * example, zooming by 2 and then by 0.5 brings it back to 1.
     */
    private var currentScale = 1.0f


    interface Callback {
        fun showDownTownBanner(isShow: Boolean)
    }

    private var callback: Callback? = null

    fun setScaleCallBack(callback: Callback) {
        this.callback = callback
    }


    override fun bindData(
        holder: BaseViewHolder<PhotoInfo>,
        data: PhotoInfo,
        position: Int,
        pageSize: Int,
    ) {
        // 获取图片控件
        ivAvatarDetail = holder.findViewById(R.id.ivAvatarDetail)
        ivAvatarDetailLarge = holder.findViewById(R.id.ivAvatarDetailLarge)

        ivAvatarDetail.apply {
            maximumScale = MAX_SCALE
            minimumScale = MIN_SCALE

            // scaleFactor is relative to the previous step, so multiplying tracks total zoom:
            // factors 1.5 then 1.2 give 1.8, which hides the banner, and at 1 or below it shows
            // again.
            setOnScaleChangeListener { scaleFactor, focusX, focusY ->
                currentScale *= scaleFactor
                if (currentScale > 1f) {
                    callback?.showDownTownBanner(false)
                } else {
                    callback?.showDownTownBanner(true)
                }
            }
        }

        if (!photoViews.contains(ivAvatarDetail)) {
            photoViews.add(ivAvatarDetail)
        }

        data.let { photoInfo ->
            val fullUrl = photoInfo.photoCoverFull
            val coverUrl = photoInfo.photoCover

            // An empty full URL hides both views, leaving the page blank.
            if (fullUrl.isNotEmpty()) {
                ivAvatarDetail.visibility = View.VISIBLE
                context?.let {
                    // Above 5120000, the photo is downloaded to a file and shown tiled by the
                    // subsampling view; smaller photos load straight into the PhotoView.
                    if (photoInfo.size > 5120000L) {
                        ivAvatarDetailLarge.visibility = View.VISIBLE
                        // This page's views, as the fields move on to the next page bound.
                        val photoView = ivAvatarDetail
                        val largeView = ivAvatarDetailLarge
                        // load large photo
                        Glide.with(it).load(fullUrl).downloadOnly(object : SimpleTarget<File>(){
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                // 设定初始旋转角度
                                largeView.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
                                // Hiding the PhotoView after setImage leaves the large view as
                                // this page's only visible image.
                                largeView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                                photoView.visibility = View.INVISIBLE
                            }
                        })

                    } else {
                        // 其他情况正常显示原始图片即可
                        ivAvatarDetail.visibility = View.VISIBLE
                        // The cover loads as a thumbnail while the full image arrives, and the
                        // full image is decoded at original size rather than the view's size, so
                        // zooming towards MAX_SCALE has the full pixels to show.
                        Glide.with(it).load(fullUrl).thumbnail(Glide.with(it).load(coverUrl)).override(Target.SIZE_ORIGINAL).into(ivAvatarDetail)
                        ivAvatarDetailLarge.visibility = View.INVISIBLE
                    }
                }

            } else {
                ivAvatarDetail.visibility = View.GONE
                ivAvatarDetailLarge.visibility = View.GONE
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.feed_photo_detail_adapter_item


    override fun createViewHolder(
        parent: ViewGroup,
        itemView: View,
        viewType: Int,
    ): BaseViewHolder<PhotoInfo> {

        // Until this runs, context is null and bindData skips all image loading.
        context = parent.context
        return super.createViewHolder(parent, itemView, viewType)
    }

    fun getPhotoScale(): Float {
        // The large view's scale wins when it is visible. If the chosen scale is 1 or less,
        // currentScale is returned instead; for example, a large view at 1 with currentScale 2.5
        // returns 2.5.
        var scale: Float = if (ivAvatarDetail.visibility == View.VISIBLE) {
            ivAvatarDetail.scale
        } else {
            1.0f
        }
        if (ivAvatarDetailLarge.visibility == View.VISIBLE) {
            scale = ivAvatarDetailLarge.scale
        }
        return scale.takeIf { it > 1f } ?: currentScale
    }


    /**
     * Resets the tracked PhotoViews and the shared currentScale to 1; the subsampling views keep
     * their zoom.
     */
    fun resetScalePhotoView() {
        if (photoViews.isNotEmpty()) {
            photoViews.forEach { photoView ->
                photoView.setScale(1f)
            }
        }
        currentScale = 1f
    }
}
