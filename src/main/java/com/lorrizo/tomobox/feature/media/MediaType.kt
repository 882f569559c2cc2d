/*
 * Integer codes for the image, video and audio media kinds.
 */
package com.lorrizo.tomobox.feature.media

/**
 * 媒体类型常量。
 */
object MediaType {
    const val IMAGE = 1
    const val VIDEO = 2
    const val AUDIO = 3
}
