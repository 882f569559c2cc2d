/*
 * Saves a bitmap to the device gallery through ImageUtil and reports the outcome to a
 * ShareToAlbumCallback. shareToAlbum saves on the calling thread and, when the stored preference
 * is off, first draws the image onto a white background. imageShareToAlbum launches the save on an
 * IO coroutine and always passes false as the quality flag. Both turn the gallery callback, or any
 * exception the save throws, into a call on the given callback.
 */
package com.lorrizo.tomobox.utils

import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.SPStaticUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ShareHelper {
    @JvmStatic
    fun shareToAlbum(
        context: Context,
        bmp: Bitmap?,
        callback: ShareToAlbumCallback
    ) {
        // A null bitmap returns silently, so the callback is never invoked.
        bmp ?: return
        // The preference defaults to true, so with no stored value the bitmap is saved unchanged
        // and the flag passed on is true.
        val isHighQuality = SPStaticUtils.getBoolean("TRANSPARENT_BG_ENABLE", true)
        val bitmap = if (isHighQuality) bmp else BitmapUtil.drawWhiteBgToBitmap(bmp)!!
        try {
            ImageUtil.saveImageToGallery(context, bitmap,
                isHighQuality,
                object : SaveToGalleryCallback {
                    override fun saveToGallerySuccess(fullFilePath: String) = callback.shareToAlbumSuccess()
                    override fun saveToGalleryFailed(errorMessage: String) = callback.shareToAlbumFailed(errorMessage)
                })
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by the save land here.
            callback.shareToAlbumFailed(e.message)
        }
    }

    @JvmStatic
    fun imageShareToAlbum(
        context: Context,
        bmp: Bitmap?,
        callback: ShareToAlbumCallback
    ) {
        try {
            // The save and its callback run on an IO dispatcher thread, not on the caller's thread.
            CoroutineScope(Dispatchers.IO).launch {
                // A save that throws in here is reported as a failure too.
                try {
                    ImageUtil.saveImageToGallery(context, bmp,
                        false,
                        object : SaveToGalleryCallback {
                            override fun saveToGallerySuccess(fullFilePath: String) = callback.shareToAlbumSuccess()
                            override fun saveToGalleryFailed(errorMessage: String) = callback.shareToAlbumFailed(errorMessage)
                        })
                } catch (e: Exception) {
                    callback.shareToAlbumFailed(e.message)
                }
            }
        } catch (e: Exception) {
            callback.shareToAlbumFailed(e.message)
        }
    }
}
