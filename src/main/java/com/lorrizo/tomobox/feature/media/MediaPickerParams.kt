/*
 * Holds the options for a media picker request and turns raw, possibly out-of-range values into a
 * consistent set through normalized(), which builds a new instance with every field clamped.
 * picksFromVideoLibrary() and isMultiSelect read mediaType and maxCount as they currently stand,
 * so they give normalized answers only when called on the result of normalized().
 */
package com.lorrizo.tomobox.feature.media

/**
 * 媒体选择器入参。
 */
public data class MediaPickerParams(
    var mediaType: Int = MediaType.IMAGE,
    var requestId: String = "",
    var orientation: String = "auto",
    var maxCount: Int = 1,
    var maxFileSizeMB: Float = 0f,
    var crop: Boolean = false,
    /** 目标比例 w/h；非正数时按 1 处理 */
    var cropAspectRatio: Float = 1f,
    var maxWidth: Int = 0,
    var maxHeight: Int = 0,
    var quality: Int = 100,
    var outputFormat: String = "",
    var minAspectRatio: Float = 0f,
    var maxAspectRatio: Float = 0f,
    var minDurationSec: Int = 0,
    var maxDurationSec: Int = 0,
) {
    /** 将各字段钳制到合理范围，requestId 保持不变。 */
    public fun normalized(): MediaPickerParams {
        // Any value outside the IMAGE..AUDIO range falls back to IMAGE.
        val resolvedMediaType = if (mediaType in MediaType.IMAGE..MediaType.AUDIO) mediaType else MediaType.IMAGE
        val resolvedOrientation = orientation.lowercase()
        // The crop check below reads the raw maxCount, so 0 or a negative count still allows
        // cropping, just as it resolves to 1 here.
        val resolvedMaxCount = maxCount.coerceAtLeast(1)
        val resolvedMaxFileSizeMB = maxFileSizeMB.coerceAtLeast(0f)
        // 裁剪只对单选生效
        val resolvedCrop = crop && maxCount <= 1
        // Zero or negative ratios such as -1.5 become 1f, a square crop.
        val resolvedCropAspectRatio = if (cropAspectRatio > 0f) cropAspectRatio else 1f
        val resolvedMaxWidth = maxWidth.coerceAtLeast(0)
        val resolvedMaxHeight = maxHeight.coerceAtLeast(0)
        // For example, 0 becomes 1 and 150 becomes 100.
        val resolvedQuality = quality.coerceIn(1, 100)
        val resolvedOutputFormat = outputFormat.lowercase()
        val resolvedMinAspectRatio = minAspectRatio.coerceAtLeast(0f)
        val resolvedMaxAspectRatio = maxAspectRatio.coerceAtLeast(0f)
        val resolvedMinDurationSec = minDurationSec.coerceAtLeast(0)
        val resolvedMaxDurationSec = maxDurationSec.coerceAtLeast(0)

        // The receiver's mutable fields stay as they were; only the returned copy is clamped.
        return copy(
            mediaType = resolvedMediaType,
            orientation = resolvedOrientation,
            maxCount = resolvedMaxCount,
            maxFileSizeMB = resolvedMaxFileSizeMB,
            crop = resolvedCrop,
            cropAspectRatio = resolvedCropAspectRatio,
            maxWidth = resolvedMaxWidth,
            maxHeight = resolvedMaxHeight,
            quality = resolvedQuality,
            outputFormat = resolvedOutputFormat,
            minAspectRatio = resolvedMinAspectRatio,
            maxAspectRatio = resolvedMaxAspectRatio,
            minDurationSec = resolvedMinDurationSec,
            maxDurationSec = resolvedMaxDurationSec,
        )
    }

    /** mediaType 为 2 或 3 时返回 true。 */
    public fun picksFromVideoLibrary(): Boolean = mediaType == MediaType.VIDEO || mediaType == MediaType.AUDIO

    /**
     * On params that have not been normalized, a maxCount of 0 or less counts as single select.
     */
    public val isMultiSelect: Boolean
        get() = maxCount > 1
}
