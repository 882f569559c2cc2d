/*
 * QR payload that is serialized to JSON with Gson. It holds an absolute expiry time in epoch
 * milliseconds, which isExpired compares with the current clock.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * BLE 二维码数据
 */
data class QrCodeData(
    val version: Int = 1,
    val transport: String = "ble",
    val deviceId: String,
    val serviceUuid: String,
    val advHint: String,       // BLE 广播名称提示
    val bindToken: String,
    val expireAt: Long,        // 绝对过期时间戳
    val signature: String
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun isExpired(): Boolean {
        // The comparison is strict, so the code is still valid at exactly expireAt.
        return System.currentTimeMillis() > expireAt
    }

    companion object {
        fun fromJson(json: String): QrCodeData {
            return Gson().fromJson(json, QrCodeData::class.java)
        }
    }
}
