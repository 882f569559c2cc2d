package com.lorrizo.tomobox.data

/**
 * 设备信息
 */
data class DeviceInfo(
    var version: String = "",
    var uuid: String = "",
    var platform: String = "",
    var mobile: String = "",
    var environment: String = "",
    var generation: String = ""
)
