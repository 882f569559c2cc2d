/*
 * Lets the user pick one photo from the device's albums and hands it back, either by opening a
 * crop screen or by copying, checking and saving it and broadcasting a JSON result on the
 * "SYSTEM_ALBUM_TO_UNITY" event bus channel. onCreate reads the launch extras, asks for the
 * image-read permission and registers view-model observers that fill the album-group list and the
 * photo grid. The chosen photo is held in clockInAdapter.selectPosition, which grid taps and
 * "SELECT_PHOTO" events set and album changes reset; Done is enabled when a photo is chosen and
 * disabled when the choice is cleared. Any broadcast on "SYSTEM_ALBUM_TO_UNITY" closes this
 * screen.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.SystemAlbumToUnityResponse
import com.lorrizo.tomobox.data.UnityAlbumType.AlbumType
import com.lorrizo.tomobox.databinding.SelectPhotoCropLandActivityBinding
import com.lorrizo.tomobox.utils.BudToastUtils
import com.lorrizo.tomobox.utils.GridItemDecoration
import com.lorrizo.tomobox.utils.UIUtils
import com.lorrizo.tomobox.utils.UploadPhonePhotoHelper
import com.lorrizo.tomobox.utils.dp
import com.lorrizo.tomobox.viewmodel.SelectClockInViewModel
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.coroutines.launch

class SelectPhotoCropLandActivity : BaseLandActivity() {

    /**
     * Read from the "isCrop" extra, default 0; the value 1 makes Done open CropAvatarLandActivity,
     * and any other value sends the photo through nonCrop.
     */
    private var isCrop: Int = 0
    /**
     * Stays 1 in this class, so nonCrop takes its check-and-save branch; the value is also
     * forwarded to the crop screen.
     */
    private var useLocalPath: Int = 1
    /**
     * Read from the "cropAspectRatio" extra, default 1; it is only forwarded to the crop screen.
     */
    private var cropAspectRatio: Float = 1f
    /**
     * Read from the "orientation" extra: true locks the screen to portrait and gives a 3-column
     * grid with no side margins, false gives 6 columns and 44dp side margins.
     */
    private var isPortrait: Boolean = false
    private val binding by lazy { SelectPhotoCropLandActivityBinding.inflate(layoutInflater) }
    /**
     * Mirrors the last position from a "SELECT_PHOTO" event or a preview tap; Done reads
     * clockInAdapter.selectPosition, not this field.
     */
    private var selectPosition: Int = -1
    private val clockInAdapter by lazy { SelectStatusPhotoLandAdapter(ArrayList()) }
    private val albumGroupAdapter by lazy { SystemAlbumGroupLandAdapter(ArrayList()) }
    private val viewModel: SelectClockInViewModel by lazy {
        ViewModelProvider(this).get(
            SelectClockInViewModel::class.java
        )
    }

    /**
     * launch starts the screen with no extras, so it runs with isCrop 0, aspect ratio 1 and the
     * landscape layout.
     */
    companion object{
        private const val SPAN_COUNT = 6
        private const val SPAN_PORTRAIT_COUNT = 3
        @JvmStatic
        fun launch(context: Context) {
            context.startActivity(Intent(context, SelectPhotoCropLandActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // initData must run before initView, because initView reads isPortrait to choose the
        // orientation, margins and column count.
        initData()
        initView()
        initViewModel()
        LiveEventBus
            .get("SELECT_PHOTO", Int::class.java)
            .observe(this) {
                // A value of 0 or more selects that grid position, for example 4 highlights item 4
                // and enables Done; a negative value clears the choice and disables Done.
                val isSelected = it>=0
                selectPosition = it
                if(isSelected) {
                    clockInAdapter.selectPosition = selectPosition
                    clockInAdapter.notifyDataSetChanged()
                    binding.btnDone.setBtnIsEnable(true, true)
                }else{
                    clockInAdapter.selectPosition = -1
                    clockInAdapter.notifyDataSetChanged()
                    binding.btnDone.setBtnIsEnable(false, false)
                }
            }

        LiveEventBus
            .get("SYSTEM_ALBUM_TO_UNITY", String::class.java)
            .observe(this) {
                // Any result on this channel closes the screen, whichever part of the app sent it.
                finish()
            }
    }

    override fun onResume() {
        super.onResume()
        // Hiding the system bars again on every resume covers returns from settings, preview or
        // crop screens.
        UIUtils.hideSystemUI(this)
    }

    private fun initData(){
        isCrop = intent.getIntExtra("isCrop",0)
        cropAspectRatio = intent.getFloatExtra("cropAspectRatio",1f)
        isPortrait = intent.getBooleanExtra("orientation",false)
        // From API 33, image access needs READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        val requestPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

        // The permission layout stays visible until the request is granted.
        binding.permissionLayout.visibility = View.VISIBLE

        RxPermissions(this)
            .request(requestPermission)
            .subscribe { granted ->
                if (granted) {

                    binding.permissionLayout.visibility = View.GONE
                    binding.tvNoAccess.visibility = View.GONE
                    binding.btnOpenSetting.visibility = View.GONE
                    binding.dropDownTip.isClickable = true

                    // Album groups are loaded only after the grant, so nothing is read from the
                    // content resolver without permission.
                    viewModel.getSystemAlbumGroup(true, contentResolver)
                } else {
                    // On denial the no-access text and settings button appear, and the album
                    // drop-down stops responding to taps.
                    binding.tvNoAccess.visibility = View.VISIBLE
                    binding.btnOpenSetting.visibility = View.VISIBLE
                    binding.dropDownTip.isClickable = false

                    binding.tvClockEmpty.visibility = View.GONE
                }
            }
    }

    private fun initView(){
        if (isPortrait) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        initPhotoRV()
        initGroupRV()
        binding.ivClockInBack.setOnClickListener {
            // Back still sends a result, with an empty localUrl and the photo media type, before
            // closing.
            val selectClockToUnityResponse = SystemAlbumToUnityResponse()
            selectClockToUnityResponse.localUrl = ""
            selectClockToUnityResponse.mediaType = AlbumType.Photo.value
            val selectClockToUnityRespStrVal = GsonUtils.toJson(selectClockToUnityResponse)
            LiveEventBus
                .get("SYSTEM_ALBUM_TO_UNITY", String::class.java)
                .broadcast(selectClockToUnityRespStrVal, true, true)
            finish()
        }


        binding.btnDone.setCustomText("Done")

        binding.btnOpenSetting.setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Opens this app's page in system settings, where the user can grant the denied
            // permission.
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }

        binding.btnDone.setOnClickListener {
            // With no photo chosen, Done does nothing.
            if (clockInAdapter.selectPosition == -1) return@setOnClickListener
            val photoInfo = clockInAdapter.data[clockInAdapter.selectPosition]
            if (photoInfo != null) {
                binding.btnDone.showLoading()
                // 转换成sandbox，
                lifecycleScope.launch {
                    // The chosen photo is copied into the app's own storage first; the path may be
                    // null, which nonCrop handles.
                    val realPath = UploadPhonePhotoHelper
                        .copyPhotoToSandbox(this@SelectPhotoCropLandActivity, photoInfo.photoCover)
                    // In the crop branch the loading state ends here and this screen stays open
                    // behind the crop screen until a result is broadcast.
                    if(isCrop == 1){
                        binding.btnDone.hideLoading()
                        val intent =
                            Intent(this@SelectPhotoCropLandActivity, CropAvatarLandActivity::class.java)
                        intent.putExtra("imageUrl", realPath)
                        intent.putExtra("from", "photoLandActivity")
                        intent.putExtra("useLocalPath", useLocalPath)
                        intent.putExtra("cropAspectRatio", cropAspectRatio)
                        startActivity(intent)
                    }else{
                        nonCrop(realPath)
                    }
                }
            }
        }

        // 打开下拉列表
        binding.dropDownTip.setOnClickListener {
            if (binding.rvChooseAlbumGroup.isVisible) {
                hideDropMenu()
            } else {
                showDropMenu()
            }
        }

        // 关闭下拉列表
        binding.chatImageGrayMask.setOnClickListener {
            hideDropMenu()
        }
    }

    /**
     * With a null path, only the error toast runs; otherwise the file is checked, and a valid one
     * is saved, its path broadcast as JSON and the screen closed, while invalid, oversized or
     * failing input shows a toast and hides loading so Done works again.
     */
    internal fun nonCrop(realPath: String?){
        if (realPath == null) {
            // The copy failed: the user is told and Done works again, as after the errors below.
            BudToastUtils.showShort(getString(R.string.oops_something_went_wrong))
            binding.btnDone.hideLoading()
        }
        realPath?.let {
            if (useLocalPath == 1) {
                UploadPhonePhotoHelper.checkPhotoValid(
                    realPath,
                    false,
                    object : UploadPhonePhotoHelper.CheckPhotoValidListener {
                        override fun onValid(pathName: String) {
                            // saveBitmap runs in a coroutine, and any Throwable it raises is
                            // caught so the loading state never stays on.
                            lifecycleScope.launch {
                                try {
                                    val coverUrl = UploadPhonePhotoHelper.saveBitmap(pathName)
                                    val selectClockToUnityResponse = SystemAlbumToUnityResponse()
                                    selectClockToUnityResponse.localUrl = coverUrl
                                    selectClockToUnityResponse.mediaType = AlbumType.Photo.value
                                    val selectClockToUnityRespStrVal = GsonUtils.toJson(selectClockToUnityResponse)
                                    LiveEventBus
                                        .get("SYSTEM_ALBUM_TO_UNITY", String::class.java)
                                        .broadcast(selectClockToUnityRespStrVal, true, true)
                                    binding.btnDone.hideLoading()
                                    finish()
                                } catch (e: Throwable) {
                                    BudToastUtils.showShort(getString(R.string.oops_something_went_wrong))
                                    binding.btnDone.hideLoading()
                                }
                            }
                        }

                        override fun onError() {
                            BudToastUtils.showShort(getString(R.string.oops_something_went_wrong))
                            binding.btnDone.hideLoading()
                        }

                        override fun onExceedSizeLimit() {
                            BudToastUtils.showShort("Image exceeds limit")
                            binding.btnDone.hideLoading()
                        }
                    })
            }
        }
    }

    /**
     * The arrows, album list and grey mask are switched together; the list's visibility is what
     * the drop-down tap checks to choose between hiding and showing.
     */
    private fun hideDropMenu() {
        binding.dropDownTriangle.visibility = View.VISIBLE
        binding.dropUpTriangle.visibility = View.GONE
        binding.rvChooseAlbumGroup.visibility = View.GONE
        binding.chatImageGrayMask.visibility = View.GONE
    }

    private fun showDropMenu() {
        binding.dropDownTriangle.visibility = View.GONE
        binding.dropUpTriangle.visibility = View.VISIBLE
        binding.rvChooseAlbumGroup.visibility = View.VISIBLE
        binding.chatImageGrayMask.visibility = View.VISIBLE
    }

    private fun initViewModel() {
        viewModel.getSystemAlbumGroupData.observe(
            this
        ) {
            // The drop-down only becomes tappable once album groups have arrived.
            binding.dropDownTip.isClickable = true
            albumGroupAdapter.setNewData(it.groupInfoList)
        }

        viewModel.getPhotoInfosLiveData.observe(
            this
        ) {
            // A new photo list replaces the grid's data and closes the album menu; the chosen
            // position is not reset here.
            binding.tvClockEmpty.visibility = View.INVISIBLE
            clockInAdapter.setNewData(it)
            hideDropMenu()
        }

        viewModel.getMoreScreenShotsLiveData.observe(
            this
        ) {
            // Further photos are appended to the grid rather than replacing it.
            clockInAdapter.addData(it)
        }

        viewModel.errorLiveData.observe(
            this
        ) {
            ToastUtils.showShort(it)
        }

        viewModel.isEmptyLiveData.observe(
            this
        ) {
            // An empty result shows the empty label and disables the drop-down.
            binding.tvClockEmpty.visibility = View.VISIBLE
            binding.dropDownTip.isClickable = false
        }

    }

    private fun initGroupRV() {
        val layoutManager = LinearLayoutManager(this)
        binding.rvChooseAlbumGroup.layoutManager = layoutManager
        // Each tap closes the menu first, so a repeat tap on the open album only closes it.
        albumGroupAdapter.setOnItemClickListener { _, _, position ->
            hideDropMenu()
            // selectGroup starts null, so the first tap on any group always loads it.
            if (albumGroupAdapter.selectGroup?.groupId
                == albumGroupAdapter.data[position].groupId
            ) {
                return@setOnItemClickListener
            }

            // 更换相册，未选中图片
            clockInAdapter.selectPosition = -1
            // The new group is stored before the photos are requested, so a later tap on the same
            // group is treated as a repeat.
            albumGroupAdapter.selectGroup = albumGroupAdapter.data[position]
            viewModel.changeAlbumGroup(albumGroupAdapter.data[position].photoInfoList)
            binding.btnDone.setBtnIsEnable(false, false)

            // The title shows the group's name, and the full list is redrawn so the newly selected
            // group is highlighted.
            binding.tvClockInTitle.text = albumGroupAdapter.data[position].name
            albumGroupAdapter.notifyDataSetChanged()
        }
        binding.rvChooseAlbumGroup.adapter = albumGroupAdapter
    }

    private fun initPhotoRV() {
        if (!isPortrait) {
            // This cast needs cslRoot's parent to be a FrameLayout; landscape adds 44dp on both
            // sides.
            val layoutParams =
                binding.cslRoot.layoutParams as FrameLayout.LayoutParams
            val marginStart = 44.dp
            val marginEnd = 44.dp
            layoutParams.marginStart = marginStart
            layoutParams.marginEnd = marginEnd
            binding.cslRoot.layoutParams = layoutParams
        }

        val gridSpanCount = if (!isPortrait) {
            SPAN_COUNT
        } else {
            SPAN_PORTRAIT_COUNT
        }

        val spaceDecoration = GridItemDecoration(
            gridSpanCount,
            2,
            2,
            2,
            0,
            true
        )

        binding.rvClockIn.addItemDecoration(spaceDecoration)

        // The grid's column count matches the one given to the spacing decoration, 6 or 3.
        val gridLayoutManager = GridLayoutManager(this, gridSpanCount)
        binding.rvClockIn.layoutManager = gridLayoutManager

        clockInAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivClockIn) {
                // Tapping the image opens a preview: the whole photo list is posted as JSON on
                // "TRANSPORT_PHOTOINFOS" first, and the preview is told the position and whether
                // it is the chosen one.
                val photoUrl = clockInAdapter.data[position].getPhotoCoverFull()
                if (photoUrl.isNotEmpty()) {
                    selectPosition = position
                    LiveEventBus.get("TRANSPORT_PHOTOINFOS", String::class.java)
                        .post(GsonUtils.toJson(clockInAdapter.data))
                    StatusPhotoDetailLandActivity.launch(
                        this, photoUrl,
                        clockInAdapter.selectPosition == position, position
                    )
                }
            } else if (view.id == R.id.ivSelectPhotoSelect) {
                // Tapping the select mark on the chosen photo clears the choice and disables Done.
                if (clockInAdapter.selectPosition == position) {
                    clockInAdapter.selectPosition = -1
                    clockInAdapter.notifyItemChanged(position)
                    binding.btnDone.setBtnIsEnable(false, false)
                    return@setOnItemChildClickListener
                }
                // Choosing a new photo needs a non-empty cover; both the old and the new positions
                // are redrawn, so only one mark shows.
                if (clockInAdapter.data[position].getPhotoCoverFull().isNotEmpty()) {
                    binding.btnDone.setBtnIsEnable(true, true)
                    val old = clockInAdapter.selectPosition
                    clockInAdapter.selectPosition = position
                    clockInAdapter.notifyItemChanged(old)
                    clockInAdapter.notifyItemChanged(position)
                }
            }
        }
        binding.rvClockIn.adapter = clockInAdapter
    }
}
