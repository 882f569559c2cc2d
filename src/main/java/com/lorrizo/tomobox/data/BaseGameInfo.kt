/*
 * Bundles device info, login option flags, unionid and login methods, all with empty defaults.
 */
package com.lorrizo.tomobox.data

data class BaseGameInfo(
    var deviceInfo: DeviceInfo? = null,
    var isShowAppleLogin: Boolean = false,
    var isShowChannelLogin: Boolean = false,
    var unionid: String = "",
    var loginMethods: LoginMethods? = null
)
