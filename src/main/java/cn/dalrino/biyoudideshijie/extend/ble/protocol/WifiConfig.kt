/*
 * Holds a WiFi name, password, security type and creation time, and converts between this object,
 * JSON text and UTF-8 bytes through Gson.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * WiFi配置数据类
 */
data class WifiConfig(
    val ssid: String,
    val password: String,
    val securityType: String = "WPA2",
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * Gson sets fields without calling the Kotlin constructor, so a field missing from the
         * JSON gets null or 0 instead of its default.
         */
        fun fromJson(json: String): WifiConfig {
            return Gson().fromJson(json, WifiConfig::class.java)
        }
        
        fun fromBytes(bytes: ByteArray): WifiConfig {
            val jsonString = String(bytes, Charsets.UTF_8)
            return fromJson(jsonString)
        }
    }
    
    fun toJson(): String = Gson().toJson(this)
}
