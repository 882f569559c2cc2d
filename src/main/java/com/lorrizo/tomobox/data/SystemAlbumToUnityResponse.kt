package com.lorrizo.tomobox.data

/**
 * openSystemAlbum reply: the album type of the request and the local path of the picked file
 * (empty when nothing was picked).
 */
data class SystemAlbumToUnityResponse(
    var mediaType: Int = 0,
    var localUrl: String = "",
)
