package cn.dalrino.biyoudideshijie.extend.ble.protocol

/**
 * BLE 协议常量定义
 * 定义 BLE GATT 服务和特征 UUID，以及协议相关的常量
 */
object BleProtocol {

    // ==================== GATT 服务和特征 UUID ====================

    /** GATT 服务 UUID */
    const val SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"

    /** 写特征 UUID */
    const val CHAR_WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb"

    /** Notify 特征 UUID */
    const val CHAR_NOTIFY_UUID = "0000fff2-0000-1000-8000-00805f9b34fb"

    /** 用于启用通知的描述符 UUID */
    const val DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb"

    // ==================== 绑定结果响应码 ====================

    /** 绑定成功 */
    const val RESULT_SUCCESS = 0

    /** 令牌无效 */
    const val RESULT_TOKEN_INVALID = 1

    /** 令牌过期 */
    const val RESULT_TOKEN_EXPIRED = 2

    // ==================== WiFi 配网结果响应码 ====================

    /** WiFi 连接失败 */
    const val RESULT_WIFI_CONNECT_FAILED = 10

    /** WiFi 连接超时 */
    const val RESULT_WIFI_CONNECT_TIMEOUT = 11

    /** WiFi 配置失败 */
    const val RESULT_WIFI_CONFIG_FAILED = 12

    /** WiFi 密码错误 */
    const val RESULT_WIFI_PASSWORD_ERROR = 13

    /** WiFi 扫描失败 */
    const val RESULT_WIFI_SCAN_FAILED = 14

    /** 不支持的网络类型 */
    const val RESULT_WIFI_NETWORK_UNSUPPORTED = 15

    /** 已绑定设备 */
    const val RESULT_ALREADY_BOUND = 3

    /** 未知错误 */
    const val RESULT_UNKNOWN_ERROR = 99

    // ==================== 二维码有效期 ====================

    /** 二维码有效期（毫秒），10年 */
    const val QR_CODE_EXPIRE_TIME = 315360000000L

    // ==================== Extend 广播名称前缀 ====================

    /** Extend 设备广播名称前缀 */
    const val ADVERTISE_NAME_PREFIX = "BUD-TAB"

    // ==================== 扫描错误码 ====================

    /** 二维码已过期 */
    const val ERR_QR_EXPIRED = 100

    /** 签名校验失败 */
    const val ERR_SIGNATURE_INVALID = 101

    /** 请求格式错误 */
    const val ERR_REQUEST_FORMAT = 102

    /** 手机蓝牙未开启 */
    const val ERR_BT_DISABLED = 103

    /** 扫描超时 */
    const val ERR_SCAN_TIMEOUT = 104

    /** 扫描器为空 */
    const val ERR_SCANNER_NULL = 105

    /** 扫描失败 */
    const val ERR_SCAN_FAILED = 106

    /** 连接中断 */
    const val ERR_CONNECT_DROPPED = 107

    /** 设备ID不匹配 */
    const val ERR_DEVICE_ID_MISMATCH = 108

    /** 内部错误 */
    const val ERR_INTERNAL = 109
}
