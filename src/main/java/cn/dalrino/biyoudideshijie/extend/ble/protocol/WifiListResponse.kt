/*
 * Wraps a list of WifiInfo entries with a result code and message, where code 0 means success. The
 * companion builds success or error replies or parses JSON, and toBytes encodes the Gson JSON as
 * UTF-8 bytes.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * WiFi列表响应数据类
 */
data class WifiListResponse(
    val resultCode: Int,
    val message: String,
    val wifiList: List<WifiInfo>,
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        fun fromJson(json: String): WifiListResponse {
            return Gson().fromJson(json, WifiListResponse::class.java)
        }
        
        fun success(wifiList: List<WifiInfo>): WifiListResponse {
            return WifiListResponse(0, "获取WiFi列表成功", wifiList)
        }
        
        fun error(resultCode: Int, message: String): WifiListResponse {
            // Error replies built here carry an empty list, so wifiList is never null for them.
            return WifiListResponse(resultCode, message, emptyList())
        }
    }
    
    /**
     * 判断响应是否成功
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
