/*
 * Holds the error codes sent to the Unity side as plain string constants. Each value is spelled
 * exactly like its constant name, so received text can be compared to the name directly. UNKNOWN
 * comes last as the catch-all.
 */
package com.lorrizo.tomobox.data

/**
 * Unity 侧可识别的错误码集合。
 */
object UnityErrorCode {
    // 扫码层
    const val INVALID_QR_CODE_DATA = "INVALID_QR_CODE_DATA"
    const val QR_EXPIRED = "QR_EXPIRED"

    // 蓝牙层
    const val BLE_PERMISSION_DENIED = "BLE_PERMISSION_DENIED"
    /**
     * Being const val, each string is copied into the calling code at compile time, so a changed
     * value takes effect only once every caller is rebuilt.
     */
    const val BLUETOOTH_NOT_READY = "BLUETOOTH_NOT_READY"
    const val BLE_CONNECT_FAILED = "BLE_CONNECT_FAILED"
    const val SCAN_TIMEOUT = "SCAN_TIMEOUT"
    const val DISABLE_BLUETOOTH_UNSUPPORTED = "DISABLE_BLUETOOTH_UNSUPPORTED"
    const val BUSY = "BUSY"
    const val NOT_CONNECTED = "NOT_CONNECTED"
    const val NO_RESPONSE = "NO_RESPONSE"
    const val INVALID_PARAMS = "INVALID_PARAMS"
    const val SERIALIZATION_FAILED = "SERIALIZATION_FAILED"
    const val STOPPED = "STOPPED"

    // 绑定层
    const val BIND_TOKEN_INVALID = "BIND_TOKEN_INVALID"
    /**
     * Binding failures have their own codes apart from the Bluetooth ones, so a failed bind is not
     * reported as a connection failure.
     */
    const val BIND_TOKEN_EXPIRED = "BIND_TOKEN_EXPIRED"
    const val ALREADY_BOUND = "ALREADY_BOUND"
    const val NO_BRIDGE = "NO_BRIDGE"
    const val BIND_FAILED = "BIND_FAILED"

    // Wi-Fi 配网层
    const val WIFI_PASSWORD_ERROR = "WIFI_PASSWORD_ERROR"
    const val WIFI_NETWORK_UNSUPPORTED = "WIFI_NETWORK_UNSUPPORTED"
    const val WIFI_CONNECT_TIMEOUT = "WIFI_CONNECT_TIMEOUT"
    const val WIFI_CONNECT_FAILED = "WIFI_CONNECT_FAILED"
    const val WIFI_CONFIG_FAILED = "WIFI_CONFIG_FAILED"

    // 支付层
    const val PAY_APP_NOT_INSTALLED = "PAY_APP_NOT_INSTALLED"
    const val PAY_FAILED = "PAY_FAILED"
    const val IAP_UNAVAILABLE = "IAP_UNAVAILABLE"

    // 扫码权限
    const val CAMERA_PERMISSION_DENIED = "CAMERA_PERMISSION_DENIED"
    // 录音权限被拒绝
    const val MICROPHONE_PERMISSION_DENIED = "MICROPHONE_PERMISSION_DENIED"

    // 取消
    const val USER_CANCELED = "USER_CANCELED"

    // 兜底
    const val UNKNOWN = "UNKNOWN"
}
