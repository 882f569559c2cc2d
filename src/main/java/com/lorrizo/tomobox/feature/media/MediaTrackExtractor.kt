/*
 * Turns a picked video into a file in outDir on the IO dispatcher: copyVideo copies its bytes
 * unchanged, and extractAudio remuxes its first audio track into an MPEG-4 file without decoding.
 * Each returns a MediaItemInfo of the written file; on failure it deletes that file and rethrows
 * an ExtractException, wrapping other errors with the IO_ERROR code.
 */
package com.lorrizo.tomobox.feature.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * 视频直拷贝与音轨抽取：视频原样复制到输出目录；音频从视频中取出 AAC 音轨，不转码，封装为 m4a。
 */
object MediaTrackExtractor {

    /** 处理失败异常，携带错误码 [code]。 */
    class ExtractException(val code: String, message: String) : Exception(message)

    suspend fun copyVideo(context: Context, uri: Uri, entry: MediaEntry, outDir: File): MediaItemInfo =
        withContext(Dispatchers.IO) {
            /**
             * "clip.MOV" gives "mov"; a name with no dot gives "" and falls back to "mp4".
             */
            val ext = entry.displayName.substringAfterLast('.', "").lowercase().ifEmpty { "mp4" }
            val outFile = MediaFileStore.uniqueFile(outDir, "video", ext)
            try {
                val input = context.contentResolver.openInputStream(uri)
                    ?: throw ExtractException(MediaPickerErrorCode.IO_ERROR, "无法打开视频输入流")
                // use closes both streams even when the copy fails; the buffer is 64 KiB.
                input.use { inp -> FileOutputStream(outFile).use { inp.copyTo(it, 64 * 1024) } }
            } catch (e: Throwable) {
                outFile.delete()
                // An ExtractException keeps its own code; any other error becomes IO_ERROR.
                throw e as? ExtractException ?: ExtractException(MediaPickerErrorCode.IO_ERROR, "视频复制失败: ${e.message}")
            }
            /**
             * Size and time come from the written file, the time in seconds (12_345 ms becomes
             * 12); dimensions and duration come from entry.
             */
            MediaItemInfo(
                MediaType.VIDEO, outFile.absolutePath, outFile.name, entry.mimeType.ifEmpty { "video/mp4" },
                outFile.length(), entry.width, entry.height, entry.durationMs, outFile.lastModified() / 1000,
            )
        }

    suspend fun extractAudio(context: Context, uri: Uri, entry: MediaEntry, outDir: File): MediaItemInfo =
        withContext(Dispatchers.IO) {
            val extractor = MediaExtractor()
            val outFile = MediaFileStore.uniqueFile(outDir, "audio", "m4a")
            try {
                extractor.setDataSource(context, uri, null)
                val track = (0 until extractor.trackCount).firstOrNull {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                } ?: throw ExtractException(MediaPickerErrorCode.NO_AUDIO_TRACK, "视频没有音轨")
                val format = extractor.getTrackFormat(track)
                val mime = format.getString(MediaFormat.KEY_MIME)
                // Only AAC passes, because samples are copied as they are into the MPEG-4
                // container.
                if (mime != MediaFormat.MIMETYPE_AUDIO_AAC) {
                    throw ExtractException(MediaPickerErrorCode.UNSUPPORTED_AUDIO_FORMAT, "不支持的音频格式: $mime")
                }
                extractor.selectTrack(track)
                val muxer = MediaMuxer(outFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                try {
                    // MediaMuxer needs each track added before start.
                    val dst = muxer.addTrack(format)
                    muxer.start()
                    // One sample must fit the buffer: the track's declared maximum input size, or
                    // 256 KiB when it declares none.
                    val size = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 256 * 1024
                    val buffer = ByteBuffer.allocate(size)
                    val info = MediaCodec.BufferInfo()
                    while (true) {
                        val n = extractor.readSampleData(buffer, 0)
                        // readSampleData returns a negative count once the track has no more
                        // samples.
                        if (n < 0) break
                        // Sync samples from the extractor are marked as key frames for the muxer.
                        info.set(0, n, extractor.sampleTime, if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
                        muxer.writeSampleData(dst, buffer, info)
                        extractor.advance()
                    }
                    muxer.stop()
                } finally {
                    // Released in finally, so a failed write still frees the muxer.
                    muxer.release()
                }
                MediaItemInfo(
                    MediaType.AUDIO, outFile.absolutePath, outFile.name, "audio/mp4",
                    outFile.length(), 0, 0, entry.durationMs, outFile.lastModified() / 1000,
                )
            } catch (e: Throwable) {
                outFile.delete()
                throw e as? ExtractException ?: ExtractException(MediaPickerErrorCode.IO_ERROR, "音轨抽取失败: ${e.message}")
            } finally {
                // Runs after the catch, freeing the extractor on success and on failure.
                extractor.release()
            }
        }
}
