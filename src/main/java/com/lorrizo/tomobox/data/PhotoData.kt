package com.lorrizo.tomobox.data

/** Photo album listing. */
class PhotoData {
    class AlbumInfo
}
