/*
 * Turns one image URI into a file in the output directory and describes it as a MediaItemInfo. It
 * either copies the source bytes unchanged or decodes, rotates, downscales and re-encodes them.
 * process drives every step: it reads the bounds and MIME type, reads the EXIF orientation,
 * rejects aspect ratios outside the requested range, then picks the copy path or the re-encode
 * path. The re-encode path derives a sample size, decodes through decodeSampled, rotates and
 * scales, and compresses in the format chosen by resolveFormat. The object holds only constants,
 * and each read step opens its own stream from the URI.
 */
package com.lorrizo.tomobox.feature.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import com.lorrizo.tomobox.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片后处理器（不依赖任何 Activity / MethodChannel，可在任何协程环境中复用）。
 *
 * 核心策略：
 * 1. 先用 [BitmapFactory.Options.inJustDecodeBounds] 只读取原始尺寸，**绝不**
 *    解码整图（避免大图 OOM）。
 * 2. 解码时用 `inSampleSize`（2 的幂降采样）先降到接近目标尺寸再精确缩放
 *    （[Bitmap.createScaledBitmap]），保持大图内存可控；未限制宽高时解码侧最大边上限
 *    [MAX_DECODE_EDGE]。
 * 3. 需要缩放、质量低于 100、格式变化或 EXIF 旋转时才走 Bitmap 压缩，否则直接复制
 *    原文件。
 * 4. 解码时遇 [OutOfMemoryError] 降采样重试最多 [MAX_OOM_RETRY] 次，仍失败抛
 *    [ProcessException] code=DECODE_FAILED。
 *
 * **线程模型**：`suspend fun` + `withContext(Dispatchers.IO)`——Bitmap 解码/变换/压缩
 * 不能阻塞主线程，也不应由调用方关心线程。
 */
object ImageProcessor {

    private const val TAG = "ImageProcessor"

    /** 未限制宽高时解码侧最大边上限。 */
    const val MAX_DECODE_EDGE = 4096

    /** 解码 OOM 时 inSampleSize 重试上限。 */
    private const val MAX_OOM_RETRY = 3

    /** 处理失败异常，携带错误码 [code]。*/
    class ProcessException(val code: String, message: String) : Exception(message)

    /**
     * 处理单张图片。
     *
     * @param context Context（读 ContentResolver/InputStream）。
     * @param sourceUri 候选 URI。
     * @param params 目标规格。
     * @param outDir 输出目录。
     * @return 产物 [MediaItemInfo]（type=1，时长为 0）。
     */
    suspend fun process(
        context: Context,
        sourceUri: Uri,
        params: MediaPickerParams,
        outDir: File,
    ): MediaItemInfo = withContext(Dispatchers.IO) {
        // 只读原始尺寸，不加载位图。
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        /**
         * A bounds-only decode returns no bitmap; it fills outWidth, outHeight and outMimeType,
         * and when the stream cannot be decoded the sizes are left at -1, which the check below
         * turns into DECODE_FAILED.
         */
        openStream(context, sourceUri).use { BitmapFactory.decodeStream(it, null, bounds) }
        /**
         * With no resolver type, the type is the one the bounds decode read, and JPEG only when
         * that has none either, so its extension becomes "jpg".
         */
        val sourceMime = context.contentResolver.getType(sourceUri) ?: bounds.outMimeType ?: "image/jpeg"
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw ProcessException(MediaPickerErrorCode.DECODE_FAILED, "\u65e0\u6cd5\u89e3\u6790\u56fe\u7247\u5c3a\u5bf8")
        }
        val rawWidth = bounds.outWidth
        val rawHeight = bounds.outHeight
        // EXIF 方向（90/270 时宽高语义上互换，用于校验与目标尺寸换算）。
        val rotationRequired = readExifRotation(context, sourceUri)
        /**
         * Only quarter turns swap the axes, while 180 keeps the raw orientation; for example, a
         * 4000x3000 raw frame tagged 90 is treated as 3000x4000 for the checks and targets below.
         */
        val swapForDisplay = rotationRequired == 90 || rotationRequired == 270
        val displayWidth = if (swapForDisplay) rawHeight else rawWidth
        val displayHeight = if (swapForDisplay) rawWidth else rawHeight

        // 宽高比硬闸（按 EXIF 校正后的显示尺寸判定，宽 / 高）。
        val aspect = displayWidth.toFloat() / displayHeight.toFloat()
        /**
         * A ratio of 0 or less disables each bound; continuing the example, 3000/4000 gives 0.75,
         * so a minAspectRatio of 1.0 rejects the image before any pixels are decoded.
         */
        if (params.minAspectRatio > 0f && aspect < params.minAspectRatio) {
            throw ProcessException(
                MediaPickerErrorCode.ASPECT_RATIO_OUT_OF_RANGE,
                "\u56fe\u7247\u5bbd\u9ad8\u6bd4 ${"%.2f".format(aspect)} \u5c0f\u4e8e\u4e0b\u9650 ${params.minAspectRatio}"
            )
        }
        if (params.maxAspectRatio > 0f && aspect > params.maxAspectRatio) {
            throw ProcessException(
                MediaPickerErrorCode.ASPECT_RATIO_OUT_OF_RANGE,
                "\u56fe\u7247\u5bbd\u9ad8\u6bd4 ${"%.2f".format(aspect)} \u5927\u4e8e\u4e0a\u9650 ${params.maxAspectRatio}"
            )
        }

        // 直拷贝入口：无需任何处理（无缩放 / 质量 100 / 格式不变 / 无 EXIF 旋转）
        // → 直接流拷贝到输出文件，保留原始字节、跳过解码，避免不必要的重新压缩。
        // "jpg_or_png" 遇 webp 源时视为需重编码。
        val needsResize = (params.maxWidth > 0 && displayWidth > params.maxWidth) ||
            (params.maxHeight > 0 && displayHeight > params.maxHeight)
        val sourceExt = extensionOrNull(sourceMime)
        val isJpgOrPngSpec =
            params.outputFormat == MediaOutputFormat.JPG_OR_PNG
        /**
         * False when the MIME type maps to no known extension, or when a webp source meets the
         * jpg_or_png spec, which can only produce jpg or png; either case forces re-encoding.
         */
        val targetExtKnown = sourceExt != null && (!isJpgOrPngSpec || sourceExt != "webp")
        /**
         * Any one condition forces the decode path: a display side above its limit, quality below
         * 100, an explicit format differing from the source extension (an empty format keeps the
         * source one), an EXIF rotation, or an unusable extension.
         */
        val needsReencode = needsResize ||
            params.quality < 100 ||
            (
                params.outputFormat != "" &&
                    !isJpgOrPngSpec &&
                    params.outputFormat != sourceExt
                ) ||
            rotationRequired != 0 ||
            !targetExtKnown
        /**
         * On this path no rotation applies, so the raw dimensions are also the displayed ones, and
         * the reported MIME is the source type.
         */
        if (!needsReencode && sourceExt != null) {
            val outFile = MediaFileStore.uniqueFile(outDir, "img", sourceExt)
            copyStreamToFile(context, sourceUri, outFile)
            return@withContext buildInfo(outFile, sourceMime, rawWidth, rawHeight)
        }

        // 目标尺寸（按显示尺寸，仅降不升）：限制了 maxWidth/Height 时取其与原尺寸的较小值，
        // 未限制时以 MAX_DECODE_EDGE 为解码安全上限。
        val safeTargetW = minOf(displayWidth, if (params.maxWidth > 0) params.maxWidth else MAX_DECODE_EDGE)
        /**
         * Each target is capped by the displayed side, so images are only shrunk; unset limits
         * fall back to MAX_DECODE_EDGE, and a 4000x3000 image with both limits at 1000 gets
         * targets 1000x1000.
         */
        val safeTargetH = minOf(displayHeight, if (params.maxHeight > 0) params.maxHeight else MAX_DECODE_EDGE)

        /**
         * Display dimensions work here although decoding happens in raw orientation, because
         * inSampleSize divides both axes by the same factor; the 4000x3000 example gets sample 2
         * and decodes at 2000x1500.
         */
        val initialSample = calculateInSampleSize(displayWidth, displayHeight, safeTargetW, safeTargetH)
        /**
         * decodeSampled sits outside the try, so its failures arrive as ProcessException without
         * the finally; from here on decoded is reassigned to each newer bitmap so the finally
         * recycles the one still alive.
         */
        var decoded: Bitmap = decodeSampled(context, sourceUri, initialSample)
        try {
            // EXIF 旋转：createBitmap + Matrix，新位图与原图不同时回收原图。
            val rotated = if (rotationRequired != 0) {
                val matrix = Matrix().apply {
                    postRotate(rotationRequired.toFloat())
                }
                val rotatedBitmap = Bitmap.createBitmap(
                    decoded, 0, 0, decoded.width, decoded.height, matrix, true,
                )
                // The identity check keeps the bitmap still in use from being recycled if
                // createBitmap hands back its own input.
                if (rotatedBitmap != decoded) {
                    decoded.recycle()
                }
                decoded = rotatedBitmap
                rotatedBitmap
            } else {
                decoded
            }

            // 解码尺寸超过目标时按比例精确缩放（filter=true）。
            val scaled = if (rotated.width > safeTargetW || rotated.height > safeTargetH) {
                // The rotated bitmap is already in display orientation, so it is compared with the
                // display targets; in the example min(1000/2000, 1000/1500) = 0.5 gives 1000x750,
                // keeping the ratio, and coerceAtLeast(1) stops a thin side from reaching zero.
                val scaleW = safeTargetW.toFloat() / rotated.width.toFloat()
                val scaleH = safeTargetH.toFloat() / rotated.height.toFloat()
                val scale = minOf(scaleW, scaleH)
                val newW = (rotated.width * scale).toInt().coerceAtLeast(1)
                val newH = (rotated.height * scale).toInt().coerceAtLeast(1)
                val newBitmap = Bitmap.createScaledBitmap(rotated, newW, newH, true)
                // 新位图与原位图不同时回收原位图。
                if (newBitmap != rotated) {
                    rotated.recycle()
                    decoded = newBitmap
                    newBitmap
                } else {
                    rotated
                }
            } else {
                rotated
            }

            // The format comes from the request, not from why re-encoding was needed, so a
            // resize-only job with an empty format keeps the source format, and an unrecognised
            // source falls back to JPEG.
            val targetFormat = resolveFormat(params.outputFormat, sourceMime)
            val ext = extensionOfFormat(targetFormat)
            val outFile = MediaFileStore.uniqueFile(outDir, "img", ext)
            // 压缩失败则删除半成品文件，避免残留。
            try {
                FileOutputStream(outFile).use { out ->
                    val ok = scaled.compress(targetFormat, params.quality, out)
                    // compress can report failure by returning false instead of throwing, so that
                    // case becomes IO_ERROR here and the catch below deletes the partial file.
                    if (!ok) {
                        throw ProcessException(MediaPickerErrorCode.IO_ERROR, "\u56fe\u7247\u538b\u7f29\u5199\u5165\u5931\u8d25")
                    }
                    out.flush()
                }
            } catch (e: Throwable) {
                // Throwable is caught so even an OutOfMemoryError removes the partial file;
                // rethrowing lets the outer catch turn that OOM into DECODE_FAILED.
                outFile.delete()
                throw e
            }
            // The reported size is the final bitmap's, not the source's, and the MIME follows the
            // encoded format.
            buildInfo(outFile, mimeOfFormat(targetFormat), scaled.width, scaled.height)
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "OOM while transforming bitmap: ${e.message}")
            throw ProcessException(MediaPickerErrorCode.DECODE_FAILED, "\u56fe\u7247\u8fc7\u5927\uff0c\u5185\u5b58\u4e0d\u8db3")
        } finally {
            // Runs on success, failure and OOM alike; the isRecycled check prevents recycling the
            // same bitmap twice.
            if (!decoded.isRecycled) decoded.recycle()
        }
    }

    /**
     * 解码采样位图；遇 [OutOfMemoryError] 将 inSampleSize 翻倍重试最多 [MAX_OOM_RETRY] 次。
     */
    private fun decodeSampled(context: Context, uri: Uri, initialSample: Int): Bitmap {
        // A sample below 1 is raised to 1, and each attempt opens a fresh stream; starting at 2,
        // decodes are tried at 2, 4, 8 and 16, and the fourth OutOfMemoryError makes attempt 4,
        // above MAX_OOM_RETRY, so it fails with DECODE_FAILED.
        var sample = initialSample.coerceAtLeast(1)
        var attempt = 0
        while (true) {
            try {
                val opts = BitmapFactory.Options().apply {
                    inSampleSize = sample
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                val bitmap = openStream(context, uri).use { stream ->
                    BitmapFactory.decodeStream(stream, null, opts)
                }
                // A null result is a decode failure rather than memory pressure, so it throws at
                // once without retrying.
                return bitmap ?: throw ProcessException(MediaPickerErrorCode.DECODE_FAILED, "\u56fe\u7247\u89e3\u7801\u5931\u8d25")
            } catch (e: OutOfMemoryError) {
                attempt++
                if (attempt > MAX_OOM_RETRY) {
                    Logger.e(TAG, "decode OOM after $attempt retries, sample=$sample")
                    throw ProcessException(MediaPickerErrorCode.DECODE_FAILED, "\u56fe\u7247\u8fc7\u5927\uff0c\u5185\u5b58\u4e0d\u8db3")
                }
                sample *= 2
                Logger.w(TAG, "decode OOM, retry with inSampleSize=$sample")
            }
        }
    }

    /**
     * The modification time is turned from milliseconds into whole seconds, and the duration stays
     * 0 for a still image.
     */
    private fun buildInfo(file: File, mime: String, width: Int, height: Int): MediaItemInfo {
        return MediaItemInfo(
            MediaType.IMAGE,
            file.absolutePath,
            file.name,
            mime,
            file.length(),
            width,
            height,
            0L,
            file.lastModified() / 1000,
        )
    }

    /**
     * A null stream from the resolver becomes IO_ERROR; every stream read in this object goes
     * through here.
     */
    private fun openStream(context: Context, uri: Uri): InputStream {
        return context.contentResolver.openInputStream(uri)
            ?: throw ProcessException(MediaPickerErrorCode.IO_ERROR, "\u65e0\u6cd5\u6253\u5f00\u56fe\u7247\u8f93\u5165\u6d41")
    }

    /** EXIF 旋转角（0/90/180/270）；读不到返回 0。 */
    private fun readExifRotation(context: Context, uri: Uri): Int {
        // ProcessException is an Exception, so even a URI that cannot be opened yields 0 here, and
        // the later decode then fails on its own.
        return try {
            openStream(context, uri).use { stream ->
                val exif = ExifInterface(stream)
                // Mirrored and transposed orientations fall into else and count as no rotation, as
                // does a missing tag.
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        } catch (e: Exception) {
            // 无 EXIF 或读取失败：降级为无旋转，不中断处理。
            Logger.d(TAG, "readExifRotation skipped: ${e.message}")
            0
        }
    }

    private fun copyStreamToFile(context: Context, uri: Uri, outFile: File) {
        try {
            openStream(context, uri).use { input ->
                FileOutputStream(outFile).use { out ->
                    input.copyTo(out, bufferSize = 64 * 1024)
                }
            }
        } catch (e: Throwable) {
            // Any failure, including an interrupted copy, deletes the partly written file before
            // rethrowing, so no truncated output stays in outDir.
            outFile.delete()
            throw e
        }
    }

    /** 2 的幂降采样系数（用于 BitmapFactory.Options.inSampleSize）。 */
    private fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        // Finds the largest power of two that keeps each decoded side at or above its target;
        // 4000x3000 toward 1000x1000 doubles once because 2000 and 1500 pass, then stops when 750
        // falls below 1000, returning 2.
        var sample = 1
        var halfWidth = width / 2
        var halfHeight = height / 2
        while (halfWidth >= reqWidth && halfHeight >= reqHeight) {
            sample *= 2
            halfWidth /= 2
            halfHeight /= 2
        }
        return sample
    }

    /** 解析请求的 outputFormat → 实际 CompressFormat（"" 跟原图扩展；"jpg_or_png"；"jpg"/"png"/"webp"）。 */
    private fun resolveFormat(requested: String, sourceMime: String): Bitmap.CompressFormat {
        val sourceExt = extensionOrNull(sourceMime)
        // With jpg_or_png a png source stays png while a jpg or webp source becomes jpg; any
        // requested name not matched below encodes as JPEG.
        val effective = when (requested) {
            "" -> sourceExt ?: "jpg"
            MediaOutputFormat.JPG_OR_PNG -> if (sourceExt == "png") "png" else "jpg"
            else -> requested
        }
        return when (effective) {
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> {
                // API30+ 用 WEBP_LOSSY，旧版本用 WEBP。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY
                else Bitmap.CompressFormat.WEBP
            }
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * WEBP is matched directly and the newer lossy and lossless constants by name, so every webp
     * variant gets the webp extension; anything else is jpg.
     */
    private fun extensionOfFormat(format: Bitmap.CompressFormat): String = when (format) {
        Bitmap.CompressFormat.PNG -> "png"
        Bitmap.CompressFormat.WEBP -> "webp"
        else -> {
            // WEBP_LOSSY / WEBP_LOSSLESS 也是 webp，按 name 判。
            if (format.name.startsWith("WEBP")) "webp" else "jpg"
        }
    }

    /**
     * Follows the same mapping as extensionOfFormat, so the reported MIME matches the written
     * file's extension.
     */
    private fun mimeOfFormat(format: Bitmap.CompressFormat): String = when (format) {
        Bitmap.CompressFormat.PNG -> "image/png"
        Bitmap.CompressFormat.WEBP -> "image/webp"
        else -> if (format.name.startsWith("WEBP")) "image/webp" else "image/jpeg"
    }

    /** 扩展名 from MIME；未识别返回 null。 */
    private fun extensionOrNull(mime: String): String? = when {
        // Matching is by substring rather than equality, so variants such as image/pjpeg also map
        // to jpg.
        mime.contains("jpeg") || mime.contains("jpg") -> "jpg"
        mime.contains("png") -> "png"
        mime.contains("webp") -> "webp"
        else -> null
    }
}
