/*
 * Bind request that is carried as JSON through Gson, and can be rebuilt from raw bytes received
 * over BLE.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * BLE 绑定请求
 */
data class BindRequest(
    val bindToken: String,
    val timestamp: Long,
    val clientDeviceId: String,
    val isReconnect: Boolean = false  // 是否为重新连接模式
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun fromJson(json: String): BindRequest {
            return Gson().fromJson(json, BindRequest::class.java)
        }

        fun fromBytes(bytes: ByteArray): BindRequest {
            // The bytes are decoded as UTF-8, the Kotlin default, so the sender must encode the
            // same way.
            return fromJson(String(bytes))
        }
    }
}
