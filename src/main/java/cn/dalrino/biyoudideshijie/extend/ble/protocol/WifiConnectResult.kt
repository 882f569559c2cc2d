/*
 * Reports the outcome of a WiFi connection attempt, where result code 0 means success. The
 * companion builds success and error results or parses JSON, and toBytes encodes the toJson text
 * as UTF-8.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * WiFi连接结果
 */
data class WifiConnectResult(
    val resultCode: Int,
    val message: String,
    val ssid: String,
    val ipAddress: String = "",
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        fun fromJson(json: String): WifiConnectResult {
            return Gson().fromJson(json, WifiConnectResult::class.java)
        }
        
        /**
         * Fixes the code at 0, which isSuccess treats as success, and sets a fixed success
         * message.
         */
        fun success(ssid: String, ipAddress: String): WifiConnectResult {
            return WifiConnectResult(0, "WiFi连接成功", ssid, ipAddress)
        }
        
        /**
         * Leaves ipAddress empty; the caller chooses the code, and isSuccess treats any code other
         * than 0 as failure.
         */
        fun error(resultCode: Int, message: String, ssid: String): WifiConnectResult {
            return WifiConnectResult(resultCode, message, ssid)
        }
    }
    
    /**
     * 判断连接是否成功
     */
    fun isSuccess(): Boolean = resultCode == 0
    
    /**
     * 转换为JSON字节数组
     */
    fun toBytes(): ByteArray = toJson().toByteArray(Charsets.UTF_8)
    
    /**
     * 转换为JSON字符串
     */
    fun toJson(): String = Gson().toJson(this)
}
