package com.lorrizo.tomobox.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.blankj.utilcode.util.PathUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Prepares a photo picked from the album for Unity: copies it into the app's sandbox, checks it
 * and saves a rotated, scaled-down JPEG under the app's files.
 */
object UploadPhonePhotoHelper {
    /** Photos straight from the album above this size are refused. */
    const val MAX_PHOTO_BYTES = 20L * 1024 * 1024
    /** Longest edge of a saved photo. */
    const val MAX_EDGE = 1920

    interface CheckPhotoValidListener {
        fun onValid(pathName: String)
        fun onError()
        fun onExceedSizeLimit()
    }

    /** fromCrop: the file is a crop this app wrote, so the album size limit does not apply. */
    fun checkPhotoValid(path: String, fromCrop: Boolean, listener: CheckPhotoValidListener) {
        val file = File(path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (file.isFile) BitmapFactory.decodeFile(path, bounds)
        when {
            bounds.outWidth <= 0 || bounds.outHeight <= 0 -> listener.onError()
            !fromCrop && file.length() > MAX_PHOTO_BYTES -> listener.onExceedSizeLimit()
            else -> listener.onValid(path)
        }
    }

    /** Saves the photo upright and at most MAX_EDGE on its longest side; returns the new path. */
    suspend fun saveBitmap(path: String): String = withContext(Dispatchers.IO) {
        val decoded = BitmapUtil.decodeSampledBitmapFromFile(path, MAX_EDGE, MAX_EDGE)
            ?: throw IllegalArgumentException("cannot decode $path")
        val upright = BitmapUtil.rotateBitmap(decoded, BitmapUtil.readPictureDegree(path))
        val scale = MAX_EDGE.toFloat() / maxOf(upright.width, upright.height)
        val out = if (scale < 1f) {
            Bitmap.createScaledBitmap(upright, (upright.width * scale).toInt().coerceAtLeast(1),
                (upright.height * scale).toInt().coerceAtLeast(1), true)
        } else upright
        val target = File(PathUtils.getInternalAppFilesPath() + "/user/img/", "photo_${System.currentTimeMillis()}.jpg")
        target.parentFile?.mkdirs()
        FileOutputStream(target).use { if (!out.compress(Bitmap.CompressFormat.JPEG, 90, it)) throw IllegalStateException("cannot write $target") }
        target.absolutePath
    }

    /** Copies a content or file URI into the app's cache; null when it cannot be read. */
    suspend fun copyPhotoToSandbox(context: Context, uriString: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val uri = Uri.parse(uriString)
            val ext = if (context.contentResolver.getType(uri)?.contains("png") == true) "png" else "jpg"
            val target = File(PathUtils.getInternalAppCachePath() + "/sandbox/", "photo_${System.currentTimeMillis()}.$ext")
            target.parentFile?.mkdirs()
            context.contentResolver.openInputStream(uri)!!.use { input ->
                FileOutputStream(target).use { input.copyTo(it) }
            }
            target.absolutePath
        }.onFailure { Logger.e("UploadPhonePhotoHelper", "copy $uriString failed: $it") }.getOrNull()
    }
}
