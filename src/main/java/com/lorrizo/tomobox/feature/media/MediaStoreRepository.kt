/*
 * Reads image or video rows from the device media store and groups them into albums. queryEntries
 * runs one content query sorted newest-modified first and turns each row into a MediaEntry. It
 * returns an empty list on a null cursor or on any exception. loadBuckets calls it on the IO
 * dispatcher, then builds a leading all-items bucket followed by one bucket per bucket id. The
 * private Cursor helpers let missing or null columns read as an empty string or zero, so absent
 * optional columns do not throw.
 */
package com.lorrizo.tomobox.feature.media

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.lorrizo.tomobox.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 负责通过 MediaStore 查询设备媒体并聚合成目录。
 */
object MediaStoreRepository {

    private const val TAG = "MediaStoreRepository"
    /**
     * Id of the all-items bucket, which loadBuckets always places first when it returns anything.
     */
    const val ALL_BUCKET_ID = "__all__"

    /**
     * Returns the all-items bucket followed by one bucket per bucket id, ordered by descending
     * count. Example: folder A with 3 entries and folder B with 5 give [all(8), B(5), A(3)].
     */
    suspend fun loadBuckets(
        context: Context,
        isVideo: Boolean,
        allBucketName: String
    ): List<MediaBucket> = withContext(Dispatchers.IO) {
        val entries = queryEntries(context, isVideo)
        // Returning early here keeps entries.first() below from throwing on an empty list.
        if (entries.isEmpty()) return@withContext emptyList()

        // The cover is the first entry, which is the most recently modified one because of the
        // query's sort order.
        val allBucket = MediaBucket(
            id = ALL_BUCKET_ID,
            name = allBucketName,
            coverUri = entries.first().uri,
            count = entries.size,
            entries = entries.toMutableList()
        )

        // LinkedHashMap keeps buckets in first-seen order, and the stable sortedByDescending keeps
        // that order among buckets with equal counts.
        val grouped = LinkedHashMap<String, MediaBucket>()
        entries.forEach { entry ->
            grouped.getOrPut(entry.bucketId) {
                MediaBucket(
                    id = entry.bucketId,
                    name = entry.bucketName.ifEmpty { allBucketName },
                    coverUri = entry.uri
                )
            }.also { it.entries.add(entry) }
        }
        // Counts are set only after every entry has been added, because the bucket built from its
        // first entry cannot know the total.
        grouped.values.forEach { it.count = it.entries.size }

        val result = mutableListOf(allBucket)
        result.addAll(grouped.values.sortedByDescending { it.count })
        result
    }

    /**
     * Runs a blocking query on the calling thread, and loadBuckets moves it onto Dispatchers.IO.
     * The result is sorted newest first, and video rows without a positive duration are dropped.
     */
    fun queryEntries(context: Context, isVideo: Boolean): List<MediaEntry> {
        val collection = if (isVideo) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        val projection = if (isVideo) videoColumns else imageColumns
        // Newest-modified first, which gives both the entry order and the cover choice in
        // loadBuckets.
        val sortOrder = "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        val result = ArrayList<MediaEntry>()

        // 通过 ContentResolver 读取媒体库，捕获所有可能的异常
        // 使用 try-catch 包裹整个查询过程，防止 SecurityException、IllegalArgumentException 等崩溃
        try {
            context.contentResolver.query(collection, projection, null, null, sortOrder)?.use { cursor ->
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
            val heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
            val dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
            val bucketIdIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)
            val bucketNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
            // Images get -1 here, so their duration is never read and stays 0L.
            val durationIndex = if (isVideo) cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION) else -1

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val duration = if (durationIndex >= 0) cursor.getLong(durationIndex) else 0L
                // Videos with a duration of zero or less are skipped. If the duration column is
                // missing, every video is skipped this way.
                if (isVideo && duration <= 0) continue

                // Appends the row id as the last path segment of the collection URI.
                val uri = ContentUris.withAppendedId(collection, id)
                result.add(
                    // 读取各列组装为 Entry 对象
                    MediaEntry(
                        id = id.toString(),
                        uri = uri.toString(),
                        displayName = cursor.getStringOrEmpty(nameIndex),
                        mimeType = cursor.getStringOrEmpty(mimeIndex),
                        size = cursor.getLongOrZero(sizeIndex),
                        width = cursor.getIntOrZero(widthIndex),
                        height = cursor.getIntOrZero(heightIndex),
                        durationMs = duration,
                        lastModified = cursor.getLongOrZero(dateIndex),
                        bucketId = cursor.getStringOrEmpty(bucketIdIndex),
                        bucketName = cursor.getStringOrEmpty(bucketNameIndex)
                    )
                )
            }
            } ?: run {
                // The return exits queryEntries itself, so a null cursor yields an empty list.
                Logger.w(TAG, "query returned null cursor, isVideo=$isVideo")
                return emptyList()
            }
        } catch (e: Exception) {
            // 捕获所有异常，防止 SecurityException 或其他异常导致崩溃
            Logger.e(TAG, "queryEntries failed, isVideo=$isVideo, msg=${e.message}")
            // Failures also yield an empty list, so callers cannot tell a failure from having no
            // media except through the log.
            return emptyList()
        }
        return result
    }

    /**
     * A negative index (column absent) or a null value gives the default instead of reading the
     * cursor.
     */
    private fun Cursor.getStringOrEmpty(index: Int): String {
        return if (index < 0 || isNull(index)) "" else getString(index) ?: ""
    }

    private fun Cursor.getLongOrZero(index: Int): Long {
        return if (index < 0 || isNull(index)) 0L else getLong(index)
    }

    private fun Cursor.getIntOrZero(index: Int): Int {
        return if (index < 0 || isNull(index)) 0 else getInt(index)
    }

    /**
     * The video projection is the same list plus DURATION, which the video filter above depends
     * on.
     */
    private val imageColumns = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.BUCKET_ID,
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    )

    private val videoColumns = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.BUCKET_ID,
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Video.VideoColumns.DURATION
    )
}
