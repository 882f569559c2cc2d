/*
 * Shows the device's media as a grid filtered by album, lets the user select entries, and reports
 * the processed files or an error code to MediaPickerBridge before finishing. The flow is: params
 * are parsed from the intent JSON, the read permission is checked, loadMedia fills the album list
 * and the grid, taps toggle selection, and Done either opens the crop page (single image) or
 * processes every selected entry on the IO dispatcher. The processing flag blocks input while work
 * runs. resultDelivered and permissionDenied let onDestroy report a cancel or a denial only when
 * nothing was sent yet.
 */
package com.lorrizo.tomobox.feature.media

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.databinding.MediaPickerActivityBinding
import com.lorrizo.tomobox.feature.unity.view.CropAvatarLandActivity
import com.lorrizo.tomobox.utils.BudToastUtils
import com.lorrizo.tomobox.utils.Logger
import com.lorrizo.tomobox.view.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaPickerActivity : BaseActivity() {

    private companion object {
        /**
         * Column count, shared by the layout manager, the spacing decoration and calculateItemSize
         * so the cell width matches the real column width.
         */
        const val SPAN_COUNT = 4
        const val GRID_GAP_DP = 2
        /**
         * Matched in onRequestPermissionsResult; results carrying any other code are ignored.
         */
        const val PERMISSION_REQUEST_CODE = 19792
        /**
         * The album panel grows by ALBUM_ITEM_HEIGHT_DP per bucket up to this cap, after which the
         * list scrolls.
         */
        const val ALBUM_PANEL_MAX_HEIGHT_DP = 380
        const val ALBUM_ITEM_HEIGHT_DP = 68
    }

    private val binding: MediaPickerActivityBinding by lazy {
        MediaPickerActivityBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in onCreate. gridAdapter's lazy initializer reads params.maxCount, so the adapter
     * must not be touched before parseParams runs.
     */
    private lateinit var params: MediaPickerParams

    private var buckets: List<MediaBucket> = emptyList()
    /**
     * Lets onBucketPicked skip resubmitting the album already shown, which keeps its scroll
     * position.
     */
    private var currentBucketId: String = MediaStoreRepository.ALL_BUCKET_ID

    private val gridAdapter: MediaGridAdapter by lazy {
        MediaGridAdapter(calculateItemSize(), params.maxCount) { entry ->
            onEntryClicked(entry)
        }
    }

    private val albumAdapter: AlbumAdapter by lazy {
        AlbumAdapter { bucket -> onBucketPicked(bucket) }
    }

    /** 当前是否正在后台处理（抽取/复制），处理中禁止操作。 */
    private var processing: Boolean = false
    /** 是否已向桥接层投递过结果（成功/失败）。 */
    private var resultDelivered: Boolean = false
    /**
     * Written only by showPermissionDenied. onResume uses it to retry after the settings page, and
     * onDestroy uses it to pick the failure code.
     */
    private var permissionDenied: Boolean = false
    /**
     * Makes loadMedia run at most once per instance, although onCreate, onResume and the
     * permission callback can all reach it.
     */
    private var mediaLoadStarted: Boolean = false
    private var albumPanelOpen: Boolean = false
    /** 裁剪时记录临时源文件以便裁剪回来后清理。 */
    private var pendingCropSource: File? = null

    /**
     * Parses the extra on its own, without normalized(), so it does not depend on params being
     * set. A missing value, an unknown value or bad JSON leaves the orientation UNSPECIFIED, and
     * lowercase() lets "Landscape" match.
     */
    override fun setOrientation() {
        val jsonStr = intent?.getStringExtra(MediaPickerBridge.EXTRA_PARAMS)
        val orientation = runCatching { GsonUtils.fromJson(jsonStr, MediaPickerParams::class.java) }
            .getOrNull()?.orientation
            ?.lowercase().orEmpty()
        requestedOrientation = when (orientation) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Must come before initView, which wires gridAdapter and so triggers its lazy creation
        // from params.
        params = parseParams()
        Logger.d(TAG, "open with params=${GsonUtils.toJson(params)}")

        initView()
        ensurePermissionThenLoad()
    }

    override fun onDestroy() {
        // A destroy for recreation (rotation etc.) is not a cancel, so the pending bridge request
        // is left open for the new instance.
        val configChange = isChangingConfigurations && !isFinishing
        // Skipped once succeed or fail has been sent, so the bridge never gets a second outcome.
        if (!resultDelivered && !configChange) {
            if (permissionDenied) {
                MediaPickerBridge.failIfStillPending(
                    MediaPickerErrorCode.PERMISSION_DENIED,
                    "用户未授予媒体读取权限"
                )
            } else {
                MediaPickerBridge.failIfStillPending(
                    MediaPickerErrorCode.USER_CANCELED,
                    "用户取消了媒体选择"
                )
            }
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // 从系统设置页返回时重新检查权限
        if (permissionDenied && hasAnyPermission()) {
            showPermissionDenied(false)
            loadMedia()
        }
    }

    override fun onBackPressed() {
        // Back is swallowed while copying or extracting. When the album panel is open, back only
        // closes it.
        if (processing) return
        if (albumPanelOpen) {
            toggleAlbumPanel(false)
        } else {
            super.onBackPressed()
        }
    }

    // ------------------------------------------------------------------ init

    private fun parseParams(): MediaPickerParams {
        val jsonStr = intent?.getStringExtra(MediaPickerBridge.EXTRA_PARAMS)
        val parsed = runCatching {
            GsonUtils.fromJson(jsonStr, MediaPickerParams::class.java)
        }.getOrNull()
        // Null or malformed JSON falls back to default params. normalized() is applied in both
        // cases.
        return (parsed ?: MediaPickerParams()).normalized()
    }

    private fun initView() {
        binding.ivBack.setOnClickListener {
            if (!processing) finish()
        }
        binding.llAlbumSwitch.setOnClickListener {
            // The panel cannot open before buckets are loaded or while processing.
            if (!processing && buckets.isNotEmpty()) toggleAlbumPanel(!albumPanelOpen)
        }
        binding.vAlbumScrim.setOnClickListener { toggleAlbumPanel(false) }

        // Stays disabled until updateDoneButton or setProcessing sees a selection.
        binding.tvDone.isEnabled = false
        binding.tvDone.setOnClickListener {
            if (processing) return@setOnClickListener
            val picked = gridAdapter.selectedEntries()
            if (picked.isNotEmpty()) deliverSelection(picked)
        }

        binding.btnOpenSetting.setOnClickListener {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // A "package:" URI opens this app's own details page, where the user can grant the
                // permission by hand.
                data = "package:$packageName".toUri()
            }
            startActivity(intent)
        }

        binding.rvMedia.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        binding.rvMedia.addItemDecoration(
            GridSpacingDecoration(SPAN_COUNT, SizeUtils.dp2px(GRID_GAP_DP.toFloat()))
        )
        binding.rvMedia.adapter = gridAdapter
        binding.rvMedia.setHasFixedSize(true)

        binding.rvAlbums.layoutManager = LinearLayoutManager(this)
        binding.rvAlbums.adapter = albumAdapter

        // 时长越界的视频格不可选
        gridAdapter.disabledPredicate = { entry -> durationRejectReason(entry) != null }
    }

    /**
     * Worked example: 1080px width and a gap of 6px give totalGap 18 and (1080 - 18) / 4 = 265px.
     * Integer division drops the 2px remainder.
     */
    private fun calculateItemSize(): Int {
        val gap = SizeUtils.dp2px(GRID_GAP_DP.toFloat())
        val totalGap = gap * (SPAN_COUNT - 1)
        return (resources.displayMetrics.widthPixels - totalGap) / SPAN_COUNT
    }

    // --------------------------------------------------------------- 权限

    private fun requiredPermissions(): Array<String> {
        // The video-or-image choice decides which granular media permission is requested on API 33
        // and above.
        val video = params.picksFromVideoLibrary()
        return when {
            // On API 34+ READ_MEDIA_VISUAL_USER_SELECTED is added, so partial "selected photos"
            // access also counts as granted through hasAnyPermission.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                arrayOf(
                    if (video) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                arrayOf(if (video) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_MEDIA_IMAGES)
            else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Uses any, not all, so a single granted entry (such as only the user-selected permission) is
     * enough to load.
     */
    private fun hasAnyPermission(): Boolean =
        requiredPermissions().any {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

    private fun ensurePermissionThenLoad() {
        if (hasAnyPermission()) {
            showPermissionDenied(false)
            loadMedia()
        } else {
            ActivityCompat.requestPermissions(
                this,
                requiredPermissions(),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant state is rechecked with hasAnyPermission instead of grantResults, so a partial
        // grant on API 34 still loads media.
        if (requestCode != PERMISSION_REQUEST_CODE) return
        if (hasAnyPermission()) {
            showPermissionDenied(false)
            loadMedia()
        } else {
            showPermissionDenied(true)
        }
    }

    /**
     * tvEmpty is only forced hidden when denied. When access is granted, loadMedia decides whether
     * the empty hint shows.
     */
    private fun showPermissionDenied(denied: Boolean) {
        permissionDenied = denied
        binding.llNoPermission.isVisible = denied
        binding.rvMedia.isVisible = !denied
        if (denied) binding.tvEmpty.isVisible = false
    }

    // --------------------------------------------------------------- 加载

    private fun loadMedia() {
        if (mediaLoadStarted) return
        mediaLoadStarted = true
        // Runs on lifecycleScope, so it is cancelled with the activity. The CancellationException
        // is rethrown so that cancellation is not logged as a load failure.
        lifecycleScope.launch {
            showOverlay(true, R.string.media_picker_loading)
            try {
                // 先清理过期的输出文件
                MediaFileStore.evictExpired(this@MediaPickerActivity)

                // Buckets are loaded with the localized "all" label. The first returned bucket is
                // the one shown initially.
                val loaded = MediaStoreRepository.loadBuckets(
                    this@MediaPickerActivity,
                    params.picksFromVideoLibrary(),
                    getString(R.string.media_picker_all)
                )
                buckets = loaded
                albumAdapter.submit(loaded)
                if (loaded.isEmpty()) {
                    binding.tvEmpty.isVisible = true
                    binding.tvAlbumName.text = getString(R.string.media_picker_all)
                } else {
                    binding.tvEmpty.isVisible = false
                    applyBucket(loaded.first())
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                Logger.e(TAG, "loadMedia failed: ${t.message}")
                binding.tvEmpty.isVisible = true
            } finally {
                showOverlay(false, R.string.media_picker_loading)
            }
        }
    }

    /**
     * Submits the bucket's entries, refreshes the Done label from the adapter's selection count,
     * and jumps back to the top.
     */
    private fun applyBucket(bucket: MediaBucket) {
        currentBucketId = bucket.id
        binding.tvAlbumName.text = bucket.name
        gridAdapter.submit(bucket.entries)
        updateDoneButton()
        binding.rvMedia.scrollToPosition(0)
    }

    private fun onBucketPicked(bucket: MediaBucket) {
        if (processing) return
        toggleAlbumPanel(false)
        if (bucket.id != currentBucketId) applyBucket(bucket)
    }

    private fun toggleAlbumPanel(open: Boolean) {
        albumPanelOpen = open
        binding.vAlbumScrim.isVisible = open
        binding.rvAlbums.isVisible = open
        binding.ivAlbumArrow.setImageResource(if (open) R.mipmap.ic_up_details else R.mipmap.ic_down_details)
        if (open) {
            val maxPx = SizeUtils.dp2px(ALBUM_PANEL_MAX_HEIGHT_DP.toFloat())
            val itemPx = SizeUtils.dp2px(ALBUM_ITEM_HEIGHT_DP.toFloat())
            // Example: 3 buckets need 3 × 68dp = 204dp. 8 buckets would need 544dp, which is
            // capped at 380dp.
            val wanted = (buckets.size * itemPx).coerceAtMost(maxPx)
            binding.rvAlbums.layoutParams = binding.rvAlbums.layoutParams.apply { height = wanted }
        }
    }

    // --------------------------------------------------------------- 选择

    /** 视频时长不符合约束则返回提示文案，否则 null。 */
    private fun durationRejectReason(entry: MediaEntry): String? {
        // Returns null for non-video pickers and for entries with unknown (≤ 0) duration, so those
        // are never blocked.
        if (!params.picksFromVideoLibrary() || entry.durationMs <= 0L) return null
        // Uses fractional seconds, so with a 15s maximum a 15.4s clip is rejected. A limit of 0 or
        // less disables that bound.
        val durSec = entry.durationMs / 1000.0
        if (params.maxDurationSec > 0 && durSec > params.maxDurationSec) {
            return getString(R.string.media_picker_too_long, params.maxDurationSec)
        }
        if (params.minDurationSec > 0 && durSec < params.minDurationSec) {
            return getString(R.string.media_picker_too_short, params.minDurationSec)
        }
        return null
    }

    private fun onEntryClicked(entry: MediaEntry) {
        if (processing) return
        val reject = durationRejectReason(entry)
        if (reject != null) {
            BudToastUtils.showShort(reject)
            return
        }
        // A false return is treated as the maxCount limit being hit, and the selection is left
        // unchanged.
        val ok = gridAdapter.toggle(entry)
        if (!ok) {
            BudToastUtils.showShort(getString(R.string.media_picker_max_reached, params.maxCount))
            return
        }
        updateDoneButton()
    }

    private fun updateDoneButton() {
        val n = gridAdapter.selectedCount
        binding.tvDone.isEnabled = n > 0 && !processing
        // The count label is used only in multi-select mode with at least one pick. Single-select
        // always shows the plain text.
        binding.tvDone.text = if (params.isMultiSelect && n > 0) {
            getString(R.string.media_picker_done_count, n, params.maxCount)
        } else {
            getString(R.string.media_picker_done)
        }
    }

    private fun deliverSelection(picked: List<MediaEntry>) {
        // 入口大小预检：视频超限则中止
        if (params.mediaType == MediaType.VIDEO) {
            // This pre-check runs on the raw entry size, before any copy, and only for videos.
            // Other types are size-checked after processing in finishWithItems.
            val over = picked.firstOrNull { exceedsSizeLimit(it.size) }
            if (over != null) {
                val mb = formatMb(over.size)
                failAndFinish(
                    MediaPickerErrorCode.EXCEED_SIZE,
                    "视频 ${mb}MB 超过上限 ${params.maxFileSizeMB}MB"
                )
                return
            }
        }

        // Set before branching, so the crop path also blocks input. The crop callback clears it if
        // the user cancels.
        setProcessing(true)

        // image 且开了裁剪：先跳裁剪页，裁剪结果再处理
        if (params.mediaType == MediaType.IMAGE && params.crop) {
            // Only the first selected entry is cropped.
            launchCrop(picked.first())
            return
        }

        lifecycleScope.launch {
            try {
                // Entries are processed one after another. The first exception aborts the whole
                // batch and goes to finishWithThrowable.
                val results = withContext(Dispatchers.IO) {
                    val outDir = MediaFileStore.dir(this@MediaPickerActivity)
                    picked.map { entry -> processEntry(entry, outDir) }
                }
                finishWithItems(results)
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                finishWithThrowable(t)
            }
        }
    }

    /** 按媒体类型分发到对应处理器，得到统一的 [MediaItemInfo]。 */
    private suspend fun processEntry(entry: MediaEntry, outDir: File): MediaItemInfo =
        when (params.mediaType) {
            MediaType.VIDEO ->
                MediaTrackExtractor.copyVideo(this, entry.uri.toUri(), entry, outDir)
            MediaType.AUDIO ->
                MediaTrackExtractor.extractAudio(this, entry.uri.toUri(), entry, outDir)
            else ->
                ImageProcessor.process(this, entry.uri.toUri(), params, outDir)
        }

    // --------------------------------------------------------------- 裁剪

    private val cropLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val cropped = result.data?.getStringExtra(CropAvatarLandActivity.EXTRA_CROPPED_PATH)
            // The temporary source copy is deleted whether cropping succeeded or not.
            pendingCropSource?.let { it.delete(); pendingCropSource = null }
            // On cancel or a missing path, the picker goes back to idle and keeps the current
            // selection.
            if (result.resultCode != RESULT_OK || cropped.isNullOrEmpty()) {
                // 用户取消裁剪：回到可操作状态
                setProcessing(false)
                return@registerForActivityResult
            }
            processCroppedImage(cropped)
        }

    /**
     * The crop page is given a local file path (useLocalPath = 1), so the content URI is first
     * copied to a temp file. If the copy fails, the picker finishes with an error.
     */
    private fun launchCrop(entry: MediaEntry) {
        // 先把源图复制为临时文件，再把本地路径交给裁剪页。
        lifecycleScope.launch {
            try {
                val tempSource = copySourceToTemp(entry.uri.toUri())
                pendingCropSource = tempSource
                val intent = Intent(this@MediaPickerActivity, CropAvatarLandActivity::class.java)
                    .putExtra("imageUrl", tempSource.absolutePath)
                    .putExtra("from", CropAvatarLandActivity.FROM_MEDIA_PICKER)
                    .putExtra("useLocalPath", 1)
                    .putExtra("cropAspectRatio", params.cropAspectRatio)
                cropLauncher.launch(intent)
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                finishWithThrowable(t)
            }
        }
    }

    /**
     * The cropped file runs through the same ImageProcessor as gallery images, and is deleted only
     * after process returns.
     */
    private fun processCroppedImage(croppedPath: String) {
        lifecycleScope.launch {
            try {
                val info = withContext(Dispatchers.IO) {
                    val outDir = MediaFileStore.dir(this@MediaPickerActivity)
                    val src = Uri.fromFile(File(croppedPath))
                    val result = ImageProcessor.process(this@MediaPickerActivity, src, params, outDir)
                    File(croppedPath).delete()
                    result
                }
                finishWithItems(listOf(info))
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                finishWithThrowable(t)
            }
        }
    }

    /**
     * Writes into the output directory under a unique "crop_src" name with a 64KB buffer. A null
     * stream becomes an IllegalArgumentException, which finishWithThrowable maps to UNKNOWN.
     */
    private suspend fun copySourceToTemp(uri: Uri): File = withContext(Dispatchers.IO) {
        val outDir = MediaFileStore.dir(this@MediaPickerActivity)
        val tmp = MediaFileStore.uniqueFile(outDir, "crop_src", "tmp")
        contentResolver.openInputStream(uri).use { inp ->
            if (inp == null) throw IllegalArgumentException("无法打开图片输入流")
            FileOutputStream(tmp).use { out -> inp.copyTo(out, bufferSize = 64 * 1024) }
        }
        tmp
    }

    // --------------------------------------------------------------- 收尾

    private fun exceedsSizeLimit(bytes: Long): Boolean {
        val max = params.maxFileSizeMB
        return max > 0f && bytes > max * 1024f * 1024f
    }

    /**
     * Example: 5,767,168 bytes / 1024 / 1024 = 5.5, formatted as "5.5".
     */
    private fun formatMb(bytes: Long): String =
        "%.1f".format(bytes / 1024.0 / 1024.0)

    private fun finishWithItems(items: List<MediaItemInfo>) {
        // Checks the processed outputs. If any one is over the limit, every file in the batch is
        // deleted before failing.
        val overflow = items.firstOrNull { exceedsSizeLimit(it.size) }
        if (overflow != null) {
            items.forEach { runCatching { File(it.localPath).delete() } }
            val mb = formatMb(overflow.size)
            failAndFinish(
                MediaPickerErrorCode.EXCEED_SIZE,
                "输出 ${mb}MB 超过上限 ${params.maxFileSizeMB}MB"
            )
            return
        }
        // Set before succeed so that the onDestroy triggered by finish() does not also report a
        // cancel.
        resultDelivered = true
        MediaPickerBridge.succeed(items)
        finish()
    }

    private fun finishWithThrowable(t: Throwable) {
        // Typed processing exceptions carry their own error code. Anything else is reported as
        // UNKNOWN, with the class name when there is no message.
        val (code, message) = when (t) {
            is ImageProcessor.ProcessException -> t.code to (t.message ?: "")
            is MediaTrackExtractor.ExtractException -> t.code to (t.message ?: "")
            else -> MediaPickerErrorCode.UNKNOWN to (t.message ?: t.javaClass.simpleName)
        }
        Logger.e(TAG, "media processing failed: $code $message")
        failAndFinish(code, message)
    }

    /**
     * The toast shows a generic message for the code, while the detailed message goes to the
     * bridge. resultDelivered is set before finish() so onDestroy stays silent.
     */
    private fun failAndFinish(code: String, message: String) {
        setProcessing(false)
        BudToastUtils.showShort(userFacingMessage(code))
        resultDelivered = true
        MediaPickerBridge.fail(code, message)
        finish()
    }

    private fun userFacingMessage(code: String): String = when (code) {
        MediaPickerErrorCode.EXCEED_SIZE ->
            getString(R.string.media_picker_too_large, formatMbLimit())
        MediaPickerErrorCode.NO_AUDIO_TRACK,
        MediaPickerErrorCode.UNSUPPORTED_AUDIO_FORMAT ->
            getString(R.string.media_picker_no_audio)
        else -> getString(R.string.media_picker_failed)
    }

    /**
     * Rounds to whole megabytes, half-up: 12.5 becomes "13" and 50.0 becomes "50".
     */
    private fun formatMbLimit(): String =
        String.format("%.0f", params.maxFileSizeMB)

    private fun setProcessing(value: Boolean) {
        processing = value
        showOverlay(value, R.string.media_picker_processing)
        // Done is re-enabled only when idle and the adapter still holds a selection.
        binding.tvDone.isEnabled = !value && gridAdapter.hasSelection
    }

    private fun showOverlay(visible: Boolean, textRes: Int) {
        binding.flLoading.isVisible = visible
        // The text is updated only when the overlay is shown. Hiding leaves the old text in place.
        if (visible) binding.tvLoading.setText(textRes)
    }

    /**
     * 网格间距装饰：均匀 gap 间距，首行顶部无上边距。
     */
    private class GridSpacingDecoration(
        private val spanCount: Int,
        private val gap: Int
    ) : RecyclerView.ItemDecoration() {
        /**
         * Each cell gets left + right = gap × (span − 1) / span, and neighbors add up to a full
         * gap. With gap 8 and 4 columns the (left, right) pairs are (0,6), (2,4), (4,2), (6,0),
         * leaving the outer edges flush.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            // A negative position means the view has no adapter position, for example while it is
            // being removed, so no offset is applied.
            if (pos < 0) return
            val column = pos % spanCount
            outRect.left = gap * column / spanCount
            outRect.right = gap - (column + 1) * gap / spanCount
            // Only rows after the first get a top gap.
            if (pos >= spanCount) outRect.top = gap
        }
    }
}
