package com.lorrizo.tomobox.data

/**
 * openSystemAlbum params from Unity. isCrop is 1 to crop a photo to cropAspectRatio (w/h); length
 * is the longest duration in seconds for other media.
 */
data class UnityAlbumType(
    var albumType: Int = AlbumType.Photo.value,
    var isCrop: Int = 0,
    var cropAspectRatio: Float = 1f,
    var length: Int = 0,
) {
    enum class AlbumType(val value: Int) {
        Photo(1)
    }
}
