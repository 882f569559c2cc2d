/*
 * Loads an image from the imageUrl extra into a crop view, lets the user clip it and writes the
 * clipped bitmap to a PNG under the app's internal files directory. The from extra decides where
 * the result goes. For the media picker, the file path goes back as the activity result. For
 * photoLandActivity with useLocalPath 1, the file is checked and saved through
 * UploadPhonePhotoHelper and then broadcast on the SYSTEM_ALBUM_TO_UNITY LiveEventBus channel.
 * initData must run before initView, and isDownloaded, raised only once the bitmap reaches the
 * crop view, gates the Done button.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.SystemAlbumToUnityResponse
import com.lorrizo.tomobox.data.UnityAlbumType
import com.lorrizo.tomobox.databinding.CropAvatarLandActivityBinding
import com.lorrizo.tomobox.utils.BitmapDownloadUtils
import com.lorrizo.tomobox.utils.BudToastUtils
import com.lorrizo.tomobox.utils.CustomBtnWithLoading
import com.lorrizo.tomobox.utils.GetBitmapCallback
import com.lorrizo.tomobox.utils.MMKVUtils
import com.lorrizo.tomobox.utils.UIUtils
import com.lorrizo.tomobox.utils.UploadPhonePhotoHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CropAvatarLandActivity:BaseLandActivity() {


    private val binding by lazy { CropAvatarLandActivityBinding.inflate(layoutInflater) }

    private var btnDone : CustomBtnWithLoading?=null

    /**
     * Caller tag from the from extra; only "mediaPicker" and "photoLandActivity" are acted on, by
     * the clip shape, the cancel path and the Done path.
     */
    private var from = ""

    /**
     * Stays false until the downloaded bitmap is handed to the crop view; while false, Done clicks
     * return at once, so clip() is not called before an image is set.
     */
    private var isDownloaded = false

    /**
     * Applied only for the two known callers, which switch the crop view to a custom rectangle.
     */
    private var cropAspectRatio = 1f // 默认为 1，表示正方形裁剪框

    // 0  URL, 1 是本地
    private var useLocalPath = 0

    companion object {

        const val FROM_MEDIA_PICKER="mediaPicker"

        const val EXTRA_CROPPED_PATH="croppedPath"

    }

    /**
     * When empty, nothing is downloaded, so isDownloaded stays false and Done never acts.
     */
    private var imageUrl = ""


    /**
     * Reads the intent directly rather than the from field, so the result does not depend on
     * initData having run.
     */
    override fun setOrientation() {
        // The media picker flow is always portrait; other callers use oriention.
        requestedOrientation = if (intent?.getStringExtra("from") == FROM_MEDIA_PICKER){
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else {
            oriention
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // initData fills from, imageUrl, cropAspectRatio and useLocalPath, which initView reads
        // straight away, so these two calls must keep this order.
        initData()
        initView()
        initViewModel()
    }

    private fun initData() {
        // A missing intent or extra falls back to 1f, the square default.
        cropAspectRatio = intent?.getFloatExtra("cropAspectRatio", 1f) ?: 1f
        useLocalPath = intent?.getIntExtra("useLocalPath", 0) ?: 0
        // 页面来源标识 photoLandActivity  or  mediaPicker
        from = intent?.getStringExtra("from") ?: ""
        // 通用图片url
        imageUrl = intent?.getStringExtra("imageUrl") ?: ""
    }

    private fun initView() {

        binding.cvlCropAvatar.setLandRadius(this)

        // Only these callers get a custom rectangle with the requested ratio; any other caller
        // keeps the crop view's default clip type.
        if (from == "photoLandActivity" || from == FROM_MEDIA_PICKER){
            binding.cvlCropAvatar.setClipType(ClipView.ClipType.CUSTOM_RECTANGLE)
            // 设置自定义宽高比
            binding.cvlCropAvatar.setCropAspectRatio(cropAspectRatio)
        }

        binding.doneBtn.hideLoading()
        binding.doneBtn.setLoadingImg(ContextCompat.getDrawable(this, R.mipmap.ic_loadingwhite))

        // Only getBitmapSuccess is overridden here, so the image and the isDownloaded flag are set
        // only on a successful download.
        if (imageUrl.isNotEmpty()) {
            BitmapDownloadUtils.getBitmapFromUrl(this,imageUrl,object : GetBitmapCallback {
                override fun getBitmapSuccess(bitmap: Bitmap) {
                    // The flag and the image are set together on the main thread after 500 ms, so
                    // Done becomes active only once the crop view holds the bitmap.
                    ThreadUtils.runOnUiThreadDelayed({
                        isDownloaded = true
                        binding.cvlCropAvatar.setImageSrc(bitmap)
                    },500)
                }
            })
        }

        // The media picker gets RESULT_CANCELED, while other callers are told of the cancel by an
        // empty string broadcast on CHANGE_IMAGEURL_TO_UNITY.
        binding.tvCropAvatarCancel.setOnClickListener {
            if (from == FROM_MEDIA_PICKER) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                LiveEventBus.get("CHANGE_IMAGEURL_TO_UNITY", String::class.java)
                        .broadcast("", true, true)
                finish()
            }
        }

        binding.doneBtn.setOnCustomClickListener {
            if (!isDownloaded) return@setOnCustomClickListener
            binding.doneBtn.showLoading()
            // clip() may return null; the elvis branch below then only hides the spinner, so the
            // user can press Done again.
            val cropBitmap: Bitmap? = binding.cvlCropAvatar.clip()
            cropBitmap?.let {
                // Both branches pass through convertAvatarBitmapToFile, which recycles cropBitmap,
                // so nothing after that call may touch the bitmap.
                if (from == FROM_MEDIA_PICKER) {
                    // 媒体选择中添加裁剪功能
                    val croppedFile = convertAvatarBitmapToFile(cropBitmap)
                    // The caller reads the saved PNG's absolute path from the EXTRA_CROPPED_PATH
                    // extra.
                    val resultIntent = Intent().apply {
                        putExtra(EXTRA_CROPPED_PATH, croppedFile.absolutePath)
                    }
                    setResult(Activity.RESULT_OK, resultIntent)
                    binding.doneBtn.hideLoading()
                    finish()
                } else {
                    if (from == "photoLandActivity" ) {
                        val path = convertAvatarBitmapToFile(cropBitmap).absolutePath
                        btnDone = binding.doneBtn
                        handleCropImage(path, binding.doneBtn)
                    }
                }
            } ?: binding.doneBtn.hideLoading()
        }
    }

    /**
     * Acts only when useLocalPath is 1 and a path is given. Each of the three listener outcomes
     * hides the button's spinner, and only a valid photo that saves without throwing finishes the
     * activity.
     */
    private fun handleCropImage(realPath:String?, btnDone: CustomBtnWithLoading){
        if (useLocalPath==1) {
            realPath?.let{ path->
                UploadPhonePhotoHelper.checkPhotoValid(path,true, object : UploadPhonePhotoHelper.CheckPhotoValidListener{
                    override fun onValid(pathName: String) {
                        // saveBitmap and the broadcast run in a Main-dispatcher scope, so the
                        // toast, button and finish() calls happen on the UI thread; any Throwable
                        // from them shows the error toast and the page stays open.
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                // 保存图片到本地，获取本地路径
                                val localPath = UploadPhonePhotoHelper.saveBitmap(pathName)
                                // The payload is a JSON SystemAlbumToUnityResponse carrying the
                                // saved local path and the photo media type.
                                LiveEventBus.get("SYSTEM_ALBUM_TO_UNITY", String::class.java).broadcast(
                                    GsonUtils.toJson(SystemAlbumToUnityResponse().apply {
                                        this.localUrl = localPath
                                        this.mediaType = UnityAlbumType.AlbumType.Photo.value
                                    }), true, true)
                                btnDone.hideLoading()
                                finish()
                            }catch (e:Throwable){
                                BudToastUtils.showShort(getString(R.string.oops_something_went_wrong))
                                btnDone.hideLoading()
                            }
                        }
                    }

                    override fun onError() {
                        BudToastUtils.showShort(getString(R.string.oops_something_went_wrong))
                        btnDone.hideLoading()
                    }

                    override fun onExceedSizeLimit() {
                        BudToastUtils.showShort("Image exceeds limit")
                        btnDone.hideLoading()
                    }

                })
            }

        }
    }

    /**
     * The file name is the user id, then the current time in milliseconds, then "coverImg.png";
     * for example, uid 42 at time 1000 gives 421000coverImg.png.
     */
    private fun convertAvatarBitmapToFile(cropBitmap: Bitmap): File {
        //拿到创建png文件的路径
        val file = File(this.getGameUserImageDir(), MMKVUtils.getUid() + System.currentTimeMillis() + "coverImg" + ".png")
        //创建png文件
        FileUtils.createOrExistsFile(file)

        // The whole PNG is encoded in memory first and then written in one write; use closes the
        // stream even if write throws.
        val baos = ByteArrayOutputStream()
        //把bitmap转换为二进制
        cropBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos)
        // The quality value 0 passed above is ignored for PNG, which is lossless.
        val byteArray = baos.toByteArray()

        // 将byte[]流写入到文件里面
        FileOutputStream(file).use { fos ->
            fos.write(byteArray)
            fos.flush()
        }
        // Recycles the caller's bitmap, so callers must not draw or reuse it after this returns.
        cropBitmap.recycle()
        return file

    }

    /**
     * FileUtils.createOrExistsFile creates this directory as needed before the file is written.
     */
    fun getGameUserImageDir():String{
        return PathUtils.getInternalAppFilesPath() + "/user/img/"
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Hides the system bars again each time the page returns to the foreground.
        UIUtils.hideSystemUI(this)
    }



    private fun initViewModel() {
    }




}
