/*
 * Reads the device's external image store through a ContentResolver and turns each row into a
 * PhotoInfo, either as one flat list or grouped by bucket into a SystemAlbum. Both public readers
 * run the same _ID-descending query, build each row with getPhoto and close the cursor in finally.
 * They report success as a Boolean and log exceptions instead of throwing them. The grouped reader
 * also calls getCount once per new bucket, and each call runs one more query.
 */
package com.lorrizo.tomobox.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.blankj.utilcode.util.LogUtils
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.utils.ApplicationUtils

class SelectClockInModel : UgcBaseModel<FeedRemoteService>() {
    override fun createApiStores(): Class<FeedRemoteService> {
        return FeedRemoteService::class.java
    }

    /**
     * Fills data with every external image, highest _ID first. Returns false when the query gives
     * no cursor or no rows, or when the query or a row read fails.
     */
    @SuppressLint("Range")
    fun getSystemPhotos(data: ArrayList<PhotoInfo>, contentResolver: ContentResolver): Boolean {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                uri,
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.DATE_MODIFIED
                ),
                null, null,
                MediaStore.Images.Media._ID + " DESC",
                null
            )
            // moveToFirst leaves isAfterLast true only when the query returned no rows, so one
            // test catches an empty result.
            cursor?.moveToFirst()
            if (cursor == null || cursor.isAfterLast) {
                return false
            }
            while (!cursor.isAfterLast) {
                data.add(getPhoto(cursor))
                cursor.moveToNext()
            }
            return true
        } catch (e: Exception) {
            // Any failure ends in the false at the bottom, but rows already added to data stay in
            // it.
            LogUtils.e(e)
        } finally {
            cursor?.close()
        }
        return false
    }

    /**
     * Builds a recent group holding every image, plus one group per bucket display name in
     * first-seen order. Rows come highest _ID first, so each group's cover is its highest-ID
     * image. Returns false on no cursor, no rows or an exception.
     */
    @SuppressLint("Range")
    fun getSystemAlbumGroup(data: SystemAlbum, contentResolver: ContentResolver): Boolean {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                uri,
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.DATE_MODIFIED
                ),
                null, null,
                MediaStore.Images.Media._ID + " DESC",
                null
            )
            cursor?.moveToFirst()
            if (cursor == null || cursor.isAfterLast) {
                return false
            }
            // The recent group is registered under its localized label before the loop, so it is
            // always first in groupInfoList.
            val recentLabel =
                ApplicationUtils.application.applicationContext.getString(R.string.a_recent)
            val allInfo = SystemAlbumGroupInfo()
            data.albumNameMap[recentLabel] = allInfo
            data.groupInfoList.add(allInfo)
            while (!cursor.isAfterLast) {
                val photo = getPhoto(cursor)
                // Groups are keyed by bucket display name, not BUCKET_ID. For example, rows in
                // buckets A, B, A give groupInfoList [recent, A, B], with A holding two photos and
                // recent three.
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                if (data.albumNameMap.containsKey(name)) {
                    data.albumNameMap[name]?.photoInfoList?.add(photo)
                } else {
                    val group = SystemAlbumGroupInfo()
                    group.groupId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                    // count comes from a separate query over the whole bucket, not from the photos
                    // collected so far.
                    group.count = getCount(contentResolver, uri, group.groupId)
                    group.name = name
                    group.photoInfoList.add(photo)
                    if (group.headImage.isEmpty()) {
                        group.headImage = photo.photoCover
                    }
                    data.groupInfoList.add(group)
                    data.albumNameMap[group.name] = group
                }

                // Every row is also added to the recent group. Its name, cover and groupId of -1
                // are set only while its name is empty, so the first (highest-ID) photo becomes
                // its cover.
                allInfo.run {
                    if (this.name.isEmpty()) {
                        this.name = recentLabel
                        headImage = photo.photoCover
                        groupId = "-1"
                    }
                    count += 1
                    photoInfoList.add(photo)
                }
                cursor.moveToNext()
            }
            return true
        } catch (e: Exception) {
            LogUtils.e(e)
        } finally {
            cursor?.close()
        }
        return false
    }

    @SuppressLint("Range")
    private fun getPhoto(cursor: Cursor): PhotoInfo {
        val photo = PhotoInfo()
        photo.photoId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))
        photo.localPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        photo.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
        photo.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
        photo.width = cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
        photo.height = cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
        photo.lastModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
        // toLong throws if photoId is not numeric, and the callers' catch turns that into false.
        // The same content URI string fills all three URI fields.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.photoId.toLong())
        photo.photoCoverFull = uri.toString()
        photo.photoCover = uri.toString()
        photo.localPathUri = uri.toString()
        return photo
    }

    /**
     * Returns the number of images whose BUCKET_ID matches, or 0 when the query gives no cursor or
     * no rows.
     */
    private fun getCount(contentResolver: ContentResolver, uri: Uri, bucketId: String): Int {
        var count = 0
        val cursor = contentResolver.query(uri, null, MediaStore.Images.Media.BUCKET_ID + "=?", arrayOf(bucketId), null)
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.count
        }
        cursor?.close()
        return count
    }
}
