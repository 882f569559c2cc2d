/*
 * Carries a scanned QR payload plus a flag marking a reconnect attempt, rebuilt from JSON text
 * with Gson.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * 扫码连接请求
 */
data class ScanConnectRequest(
    val qrCodeData: QrCodeData,
    val isReconnect: Boolean = false
) {
    companion object {
        fun fromJson(json: String): ScanConnectRequest {
            return Gson().fromJson(json, ScanConnectRequest::class.java)
        }
    }
}
