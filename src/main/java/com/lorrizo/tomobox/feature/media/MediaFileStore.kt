/*
 * Keeps one cache subfolder for media-picker temp files: dir creates it on demand, uniqueFile
 * names files in it, and evictExpired deletes old ones on the IO dispatcher.
 */
package com.lorrizo.tomobox.feature.media

import android.content.Context
import com.lorrizo.tomobox.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicLong

/**
 * 媒体选择共享的临时文件目录:cacheDir/[DIR_NAME]。
 */
object MediaFileStore {
    private const val TAG = "MediaFileStore"
    const val DIR_NAME = "media_picker"
    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    private const val RETENTION_MS = 24 * 60 * 60 * 1000L
    /**
     * Shared by every uniqueFile call, so two names made in the same millisecond still differ.
     */
    private val sequence = AtomicLong(0)

    fun dir(context: Context): File =
        File(context.cacheDir, DIR_NAME).apply { if (!exists()) mkdirs() }

    /** 生成唯一文件(时间戳 + 原子自增序号)。 */
    fun uniqueFile(dir: File, prefix: String, extension: String): File =
        File(dir, "${prefix}_${System.currentTimeMillis()}_${sequence.incrementAndGet()}.$extension")

    /** 删除超出保留期的过期文件(IO 线程)。 */
    suspend fun evictExpired(context: Context) {
        withContext(Dispatchers.IO) {
            runCatching {
                val dir = File(context.cacheDir, DIR_NAME)
                // A missing folder means nothing to evict; it is not created here.
                if (!dir.isDirectory) return@runCatching
                // With now at 100,000,000, files last modified before 13,600,000 are removed.
                val expireBefore = System.currentTimeMillis() - RETENTION_MS
                var deleted = 0
                // Subfolders are skipped, and a null listing deletes nothing.
                dir.listFiles()?.forEach { file ->
                    if (file.isFile && file.lastModified() < expireBefore) {
                        if (file.delete()) deleted++
                    }
                }
                if (deleted > 0) Logger.d(TAG, "evicted $deleted expired files")
            }.onFailure { Logger.w(TAG, "evictExpired failed: ${it.message}") }
        }
    }
}
