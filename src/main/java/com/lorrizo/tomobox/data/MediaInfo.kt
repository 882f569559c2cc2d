/*
 * Basic description of an image or video file. It gives size, dimensions, paths, name, MIME type,
 * id, modification time and order.
 */
package com.lorrizo.tomobox.data

import com.google.gson.annotations.Expose

/**
 *图像/视频基本信息
 */
open class MediaInfo(
    @Expose
    var size: Long = 0,
    @Expose
    var width: Float = 0f,
    @Expose
    var height: Float = 0f,
    @Expose
    var localPath: String = "",
    @Expose
    var localPathUri: String = "",
    @Expose
    var fileName: String = "",
    @Expose
    var mimeType: String = "",
    @Expose
    var mediaId: String = "",
    @Expose
    var lastModified: Long = 0,
    @Expose
    var seq: Int = 0
) {

    /**
     * Stable integer codes for the media kind, with 0 meaning undefined.
     */
    enum class MediaType(val type: Int) {
        NOT_DEFINE(0), PHOTO(1), VIDEO(2)
    }

    companion object {
        /**
         * These values are the top-level part of a MIME type; for example "image" begins
         * PHOTO_MIMETYPE_DEFAULT "image/jpeg".
         */
        const val PHOTO_MIMETYPE_DEFAULT_CONTAIN = "image"
        const val VIDEO_MIMETYPE_DEFAULT_CONTAIN = "video"
        const val PHOTO_MIMETYPE_DEFAULT = "image/jpeg"
        const val VIDEO_MIMETYPE_DEFAULT = "video/mp4"
    }
}
