/*
 * Keeps a per-install device ID and a bind token in private SharedPreferences, and builds SHA-256
 * signatures over an ID and token pair. init must run first: until prefs is set, every prefs?.
 * call is skipped, so reads give null, writes are dropped, and getOrCreateDeviceId returns a fresh
 * ID on each call. generateToken, sign and verifySignature never touch storage, so the same sign
 * output can later be checked with verifySignature.
 */
package cn.dalrino.biyoudideshijie.extend.ble.generator

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import java.util.UUID

/**
 * 令牌管理器
 *
 * - 生成唯一的 BindToken
 * - 生成签名
 * - 持久化设备ID和令牌
 */
object TokenManager {

    private const val PREFS_NAME = "ble_token_prefs"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_BIND_TOKEN = "bind_token"

    // 用于生成签名的密钥
    private const val SECRET_KEY = "PLACEHOLDER_SECRET_KEY"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // The application context keeps this singleton from holding a shorter-lived Activity or
        // Service.
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 获取或创建设备ID
     * 首次调用会生成新的设备ID并保存，后续调用返回已保存的ID
     */
    fun getOrCreateDeviceId(): String {
        val saved = prefs?.getString(KEY_DEVICE_ID, null)
        // A stored empty string counts as missing, so a new ID replaces it.
        if (!saved.isNullOrEmpty()) {
            return saved
        }

        // 生成新的设备ID：BUD-XXXXXXXX（8位随机字符）
        val newId = generateDeviceId()
        // apply() writes asynchronously, and newId is returned even when prefs is null and nothing
        // is saved.
        prefs?.edit()?.putString(KEY_DEVICE_ID, newId)?.apply()
        return newId
    }

    /**
     * 获取已保存的绑定令牌
     */
    fun getSavedBindToken(): String? {
        // An empty stored token is reported as null, the same as no token.
        return prefs?.getString(KEY_BIND_TOKEN, null)?.takeIf { it.isNotEmpty() }
    }

    /**
     * 保存绑定令牌
     */
    fun saveBindToken(token: String) {
        prefs?.edit()?.putString(KEY_BIND_TOKEN, token)?.apply()
    }

    /**
     * 重置设备（清除保存的设备ID和绑定令牌）
     */
    fun resetDevice() {
        // Both keys go in one edit, so the next getOrCreateDeviceId creates a new ID.
        prefs?.edit()?.remove(KEY_DEVICE_ID)?.remove(KEY_BIND_TOKEN)?.apply()
    }

    /**
     * 生成唯一的绑定令牌
     */
    fun generateToken(): String {
        // This gives 32 uppercase hex characters, with the UUID's four dashes removed.
        return UUID.randomUUID().toString().replace("-", "").uppercase()
    }

    /**
     * 生成设备签名
     * 签名算法：SHA-256("deviceId:token:SECRET_KEY")
     */
    fun sign(deviceId: String, token: String): String {
        val data = "$deviceId:$token:$SECRET_KEY"
        return sha256(data)
    }

    /**
     * 验证签名
     */
    fun verifySignature(deviceId: String, token: String, signature: String): Boolean {
        val expected = sign(deviceId, token)
        // The match ignores case because sha256 returns lowercase hex, so an uppercase copy of a
        // valid signature also passes.
        return expected.equals(signature, ignoreCase = true)
    }

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters. A
        // negative byte such as -1 prints as "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun generateDeviceId(): String {
        // BUD-XXXXXXXX 格式
        val uuid = UUID.randomUUID().toString().replace("-", "").takeLast(8).uppercase()
        // The result is the last 8 UUID hex digits after "BUD-", 12 characters in all, for example
        // "BUD-9ABC1234".
        return "BUD-$uuid"
    }
}
