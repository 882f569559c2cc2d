/*
 * Full-screen landscape pager for viewing photos one at a time and marking one as selected. launch
 * passes the starting index and select flag, and onCreate reads them. The pager is built only when
 * a sticky JSON photo list arrives on the event bus. Selection changes and requests for more
 * photos go back out over the bus, and later batches arrive as JSON and are appended to both the
 * list and the pager. A mostly vertical downward drag anywhere on the screen closes it.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.PhotoInfo
import com.lorrizo.tomobox.databinding.SelectPhotoDetailLandActivityBinding
import com.lorrizo.tomobox.utils.UIUtils
import com.zhpan.bannerview.BannerViewPager

import kotlin.math.abs

class StatusPhotoDetailLandActivity : BaseLandActivity(), BannerViewPager.OnPageClickListener {

    companion object {

        /**
         * position is the index into the bus-supplied list that opens first; when isSelect is
         * true, that photo also starts as the selection.
         */
        fun launch(
            context: Context,
            imageUrl: String,
            isSelect: Boolean,
            position: Int = 0
        ) {
            val intent = Intent(context, StatusPhotoDetailLandActivity::class.java)
            intent.putExtra(IMAGE_URL, imageUrl)
            intent.putExtra(IS_SELECT, isSelect)
            intent.putExtra(CURRENT_POSITION, position)
            context.startActivity(intent)
        }

        const val IMAGE_URL = "imageUrl"

        const val IS_SELECT = "isSelect"
        const val CURRENT_POSITION = "CURRENT_POSITION"
        /**
         * Pixels the finger must travel downward between ACTION_DOWN and ACTION_UP before the
         * screen closes.
         */
        const val SWIPE_THRESHOLD = 300f
        const val ONE_HUNDRED_THRESHOLD = 100f
    }

    private var imageUrl: String = ""
    var currentPosition = 0
    /**
     * Set only from the sticky bus event and null until then, so the selection button and page
     * callback find nothing to work with before it arrives.
     */
    var photoInfos: MutableList<PhotoInfo>? = null
    private var isSelect = false
    private val binding: SelectPhotoDetailLandActivityBinding by lazy {
        SelectPhotoDetailLandActivityBinding.inflate(
            layoutInflater
        )
    }
    /**
     * At most one photo. Its photoId is compared with the current page's photo to choose the
     * selection icon.
     */
    var selectPhotoInfo: PhotoInfo? = null

    /**
     * Start point of the current gesture, read on ACTION_UP.
     */
    private var startX = 0F
    private var startY = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // initData fills isSelect and currentPosition from the intent before initView registers
        // the observer that reads them.
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Hides the system bars again every time the screen comes back to the foreground.
        UIUtils.hideSystemUI(this)
    }

    private fun initData() {
        imageUrl = intent?.getStringExtra(IMAGE_URL) ?: ""
        isSelect = intent?.getBooleanExtra(IS_SELECT, false) ?: false
        currentPosition = intent?.getIntExtra(CURRENT_POSITION, 0) ?: 0

    }

    private fun initView() {
        // observeSticky also delivers a value posted before this screen began observing, which
        // lets the caller post the list before launching.
        LiveEventBus.get("TRANSPORT_PHOTOINFOS", String::class.java)
            .observeSticky(this, Observer {
                // An empty string keeps the previous list, which is null on the first delivery.
                // The pager is still rebuilt on every delivery.
                if (it.isNotEmpty()) {
                    photoInfos = GsonUtils.fromJson(it, object :
                        TypeToken<List<PhotoInfo>>() {}.type)
                }
                if (isSelect) {
                    selectPhotoInfo = photoInfos?.get(currentPosition)
                }
                initBannerViewPager()
            })

        binding.ivClockInDetailLandBack.setOnClickListener {
            finish()
        }
        // Toggles the selection. Tapping on the selected photo's page clears the selection and
        // posts -1. On any other page, the current photo replaces the selection and its index is
        // posted. Example: if page 2 is selected and the user taps on page 5, the selection moves
        // to page 5 and 5 is posted.
        binding.ivSelectPhotoStatus.setOnClickListener {
            if (selectPhotoInfo != null) {
                val photoId = photoInfos?.getOrNull(currentPosition)?.photoId
                if (photoId == selectPhotoInfo?.photoId) {
                    isSelect = false
                    selectPhotoInfo = null
                    binding.ivSelectPhotoStatus.setImageResource(R.mipmap.videos_choose_n)

                    // -1 is the same "nothing selected" value that SelectStatusPhotoLandAdapter
                    // uses for selectPosition.
                    LiveEventBus.get("SELECT_PHOTO", Int::class.java).post(-1)
                    return@setOnClickListener
                }
            }
            isSelect = true
            selectPhotoInfo = photoInfos?.getOrNull(currentPosition)
            binding.ivSelectPhotoStatus.setImageResource(R.mipmap.ic_choose_s)

            LiveEventBus.get("SELECT_PHOTO", Int::class.java).post(currentPosition)
        }
        // This is a plain observe, not sticky, so only batches posted while the screen is active
        // are appended. Each batch goes into both photoInfos and the pager so that page indices
        // keep matching list indices.
        LiveEventBus.get("END_LOAD_PHOTOINFOS", String::class.java)
            .observe(this) { photosJson ->
                if (photosJson.isNotEmpty()) {
                    val newPhotos: List<PhotoInfo> =
                        GsonUtils.fromJson(photosJson, object : TypeToken<List<PhotoInfo>>() {}.type)
                    if (newPhotos.isNotEmpty()) {
                        photoInfos?.addAll(newPhotos)
                        binding.ivAvatarDetail.addData(newPhotos)
                    }
                }
            }
    }


    /**
     * Each call creates a new adapter and configures the banner before create(). Looping and
     * auto-play are off, so the last page really is the end, which the load-more check depends on.
     */
    private fun initBannerViewPager() {
        val imagePreviewAdapter = FeedPhotoDetailItemAdapter()
        binding.ivAvatarDetail.apply {
            setAdapter(imagePreviewAdapter)
            setLifecycleRegistry(lifecycle)
            setCanLoop(false)
            setAutoPlay(false)
            setIndicatorVisibility(View.GONE)
            // Stops the parent from intercepting the down event, so horizontal swipes reach the
            // pager.
            disallowParentInterceptDownEvent(true)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    //重置照片缩放大小
                    imagePreviewAdapter.resetScalePhotoView()
                    //选中最后一张时,通知加载更多照片
                    if (position == (photoInfos?.size ?: 0) - 1) {
                        LiveEventBus.get("START_LOAD_PHOTOINFOS", Boolean::class.java)
                            .post(true)
                    }
                    currentPosition = position
                    val photoId = photoInfos?.get(currentPosition)?.photoId
                    // Matching is by photoId rather than index. With no selection, the right side
                    // is null, so any page with an id shows the unselected icon.
                    if (photoId != selectPhotoInfo?.photoId) {
                        binding.ivSelectPhotoStatus.setImageResource(R.mipmap.videos_choose_n)

                    } else {
                        binding.ivSelectPhotoStatus.setImageResource(R.mipmap.ic_choose_s)
                    }

                    val photoInfo = photoInfos?.getOrNull(position)
                    //改变收藏按钮
                    binding.ivClockInFavorites.setBackgroundResource(if (photoInfo?.isFavorite == true) R.mipmap.ic_like_bg_white else R.mipmap.ic_like_empty_bg_black)
                }

            })
        }.create()

        photoInfos?.let {
            binding.ivAvatarDetail.refreshData(it)
            // A negative start index is clamped to 0, and the jump is made without a smooth-scroll
            // animation.
            binding.ivAvatarDetail.setCurrentItem(
                if (currentPosition < 0) 0 else currentPosition, false
            )
        }


    }

    override fun onPageClick(clickedView: View, position: Int) {

    }


    /**
     * Sees every touch before the child views do. A single-finger down records the start point. A
     * move with more than one finger resets the start, so a pinch does not count as a swipe.
     * Example: a down at y=100 and an up at y=450 with 20px of sideways movement gives deltaY 350
     * > 300 and |deltaX| < 50, so the screen closes.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // 单指按下时记录起点
                    if (pointerCount == 1) {
                        startX = this.x
                        startY = this.y
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (pointerCount > 1) {
                        startX = this.x
                        startY = this.y
                    }
                }

                MotionEvent.ACTION_UP -> {
                    val deltaX = x - startX
                    val deltaY = y - startY
                    if (abs(deltaY) > abs(deltaX) && deltaY > SWIPE_THRESHOLD && abs(deltaX) < 50f) {
                        // 向下滑动手势
                        //如果向下滑动就关掉页面
                        overridePendingTransition(
                            R.anim.core_anim_fade_in,
                            R.anim.anim_dialogx_bottom_exit
                        );
                        finish()
                        // Returning without calling super means the pager never receives this up
                        // event.
                        return false
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
