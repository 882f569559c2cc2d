package com.lorrizo.tomobox.feature.media

/** 媒体选择结果。 */
public data class MediaPickerResult(var requestId: String = "", var items: List<MediaItemInfo> = emptyList())
