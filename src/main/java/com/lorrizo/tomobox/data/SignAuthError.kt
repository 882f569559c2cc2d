package com.lorrizo.tomobox.data

/**
 * 登录错误
 */
open class SignAuthError(
    /** 错误码 */
    var code: String = SignAuthErrorCode.UNKNOWN,
    /** 错误描述 */
    var message: String = ""
)
