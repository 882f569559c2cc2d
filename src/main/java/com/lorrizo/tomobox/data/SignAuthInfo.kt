package com.lorrizo.tomobox.data

/**
 * 账号数据
 */
data class SignAuthInfo(
    var unionid: String = "",
    var platform: Int = 0,
    var idToken: String? = null,
)
