/*
 * Pairs an integer media type code with a media URL string.
 */
package com.lorrizo.tomobox.data

data class SaveMediaToLocalData(
    var mediaType: Int = 0,
    var mediaUrl: String = "",
)
