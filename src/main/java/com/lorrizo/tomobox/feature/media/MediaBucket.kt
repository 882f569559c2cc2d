package com.lorrizo.tomobox.feature.media

/**
 * 相册文件夹分组。
 *
 * @property coverUri 文件夹封面
 * @property entries 该文件夹下全部媒体
 */
data class MediaBucket(
    var id: String = "",
    var name: String = "",
    var coverUri: String = "",
    var count: Int = 0,
    var entries: MutableList<MediaEntry> = mutableListOf(),
)
