/*
 * Describes one scanned WiFi network and maps its signal level onto a coarse 0 to 100 strength
 * scale; Gson converts it to and from JSON.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * WiFi信息数据类
 */
data class WifiInfo(
    val ssid: String,
    val bssid: String,
    val level: Int,
    val frequency: Int,
    val capabilities: String,
    val securityType: String,
    val isConnected: Boolean = false
) {
    companion object {
        fun fromJson(json: String): WifiInfo {
            return Gson().fromJson(json, WifiInfo::class.java)
        }
    }
    
    fun toJson(): String = Gson().toJson(this)
    
    /**
     * 获取信号强度等级
     */
    fun getSignalStrength(): Int {
        // Thresholds are checked from strongest down and the first match wins: level -65 fails -50
        // and -60, then passes -70, giving 60; anything below -90 gives 0.
        return when {
            level >= -50 -> 100
            level >= -60 -> 80
            level >= -70 -> 60
            level >= -80 -> 40
            level >= -90 -> 20
            else -> 0
        }
    }
}
