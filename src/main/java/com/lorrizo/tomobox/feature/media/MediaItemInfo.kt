/*
 * Holds mutable metadata for one local media file, with a zero or empty default for every field.
 */
package com.lorrizo.tomobox.feature.media

data class MediaItemInfo(
    var mediaType: Int = 0,
    var localPath: String = "",
    var fileName: String = "",
    var mimeType: String = "",
    var size: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var durationMs: Long = 0,
    var lastModified: Long = 0,
)
