package com.lorrizo.tomobox.feature.media

/**
 * 静态图片输出格式选择。
 */
object MediaOutputFormat {
    /** 保持原格式。 */
    const val KEEP = ""
    /** 输出 PNG。 */
    const val PNG = "png"
    /** 输出 WebP。 */
    const val WEBP = "webp"
    /** 输出 JPEG。 */
    const val JPG = "jpg"
    /** 输出 JPG 或 PNG。 */
    const val JPG_OR_PNG = "jpg_or_png"
}
