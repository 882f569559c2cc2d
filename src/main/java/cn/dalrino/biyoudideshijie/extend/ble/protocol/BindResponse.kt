/*
 * Result of a bind attempt. It is built through the success or error factories, then sent as JSON
 * or as the UTF-8 bytes of that JSON. A receiver rebuilds it with fromJson and checks isSuccess.
 */
package cn.dalrino.biyoudideshijie.extend.ble.protocol

import com.google.gson.Gson

/**
 * BLE 绑定响应
 */
data class BindResponse(
    val resultCode: Int,
    val deviceId: String,
    val message: String,
    val timestamp: Long
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    fun toBytes(): ByteArray {
        return toJson().toByteArray()
    }

    /**
     * Only code 0 counts as success. Every other code, including RESULT_ALREADY_BOUND, is a
     * failure.
     */
    fun isSuccess(): Boolean = resultCode == BleProtocol.RESULT_SUCCESS

    companion object {
        fun fromJson(json: String): BindResponse {
            return Gson().fromJson(json, BindResponse::class.java)
        }

        fun success(deviceId: String): BindResponse {
            return BindResponse(
                resultCode = BleProtocol.RESULT_SUCCESS,
                deviceId = deviceId,
                message = "绑定成功",
                timestamp = System.currentTimeMillis()
            )
        }

        /**
         * Error responses carry an empty deviceId, so callers must check isSuccess before using
         * deviceId.
         */
        fun error(resultCode: Int, message: String): BindResponse {
            return BindResponse(
                resultCode = resultCode,
                deviceId = "",
                message = message,
                timestamp = System.currentTimeMillis()
            )
        }
    }
}
