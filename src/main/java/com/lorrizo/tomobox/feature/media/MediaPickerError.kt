package com.lorrizo.tomobox.feature.media

/** 媒体选择失败 / 取消回包。 */
data class MediaPickerError(
    var requestId: String = "",
    var code: String = MediaPickerErrorCode.UNKNOWN,
    var message: String = "",
)
