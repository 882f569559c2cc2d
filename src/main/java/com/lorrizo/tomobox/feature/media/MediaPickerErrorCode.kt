/*
 * String codes that end up in MediaPickerError.code or in the legacy error body, where errMsg is
 * "code: message". The bridge itself emits INVALID_PARAMS, BUSY and UNKNOWN.
 */
package com.lorrizo.tomobox.feature.media

object MediaPickerErrorCode {
    const val USER_CANCELED = "USER_CANCELED"
    const val PERMISSION_DENIED = "PERMISSION_DENIED"
    const val INVALID_PARAMS = "INVALID_PARAMS"
    const val BUSY = "BUSY"
    const val IO_ERROR = "IO_ERROR"
    const val NO_AUDIO_TRACK = "NO_AUDIO_TRACK"
    const val UNSUPPORTED_AUDIO_FORMAT = "UNSUPPORTED_AUDIO_FORMAT"
    const val EXCEED_SIZE = "EXCEED_SIZE"
    const val EXCEED_DURATION = "EXCEED_DURATION"
    const val BELOW_MIN_DURATION = "BELOW_MIN_DURATION"
    const val ASPECT_RATIO_OUT_OF_RANGE = "ASPECT_RATIO_OUT_OF_RANGE"
    const val DECODE_FAILED = "DECODE_FAILED"
    const val UNKNOWN = "UNKNOWN"
}
