package com.lorrizo.tomobox.feature.media

/**
 * 本机单条媒体的展示与回传信息。
 *
 * @property uri 内容 URI
 * @property width / height 媒体宽高
 * @property durationMs 视频时长
 * @property bucketId / bucketName 所属相册
 */
data class MediaEntry(
    var id: String = "",
    var uri: String = "",
    var displayName: String = "",
    var mimeType: String = "",
    var size: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var durationMs: Long = 0,
    var lastModified: Long = 0,
    var bucketId: String = "",
    var bucketName: String = "",
)
