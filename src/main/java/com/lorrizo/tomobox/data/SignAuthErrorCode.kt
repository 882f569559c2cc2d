package com.lorrizo.tomobox.data

/**
 * 登录错误码
 */
object SignAuthErrorCode {
    /** 未知错误 */
    const val UNKNOWN = "UNKNOWN"

    /** 配置错误 */
    const val CONFIG_ERROR = "CONFIG_ERROR"

    /** 参数无效 */
    const val INVALID_PARAMS = "INVALID_PARAMS"

    /** 没有凭证 */
    const val NO_CREDENTIAL = "NO_CREDENTIAL"

    /** 重复调用 */
    const val BUSY = "BUSY"

    /** 无响应 */
    const val NO_RESPONSE = "NO_RESPONSE"

    /** 用户取消  */
    const val USER_CANCELED = "USER_CANCELED"

    /** Token已过期/失效 */
    const val TOKEN_INVALID = "TOKEN_INVALID"

    /** 当前平台不支持当前流程，需要调用第三方登录 */
    const val SWITCH_OTHER = "SWITCH_OTHER"

    /** Provider不支持 */
    const val PROVIDER_UNAVAILABLE = "PROVIDER_UNAVAILABLE"
}
