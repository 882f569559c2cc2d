/*
 * Outcome callbacks for ShareHelper's gallery saves; a failure message may be null.
 */
package com.lorrizo.tomobox.utils

interface ShareToAlbumCallback {
    fun shareToAlbumSuccess()
    fun shareToAlbumFailed(message: String?)
}
