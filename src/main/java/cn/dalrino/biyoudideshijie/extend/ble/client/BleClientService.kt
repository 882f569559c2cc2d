/*
 * Validates a scan-and-connect request, then drives a Bluetooth LE scan, a connection and a
 * binding handshake with the device named in its QR data. Parsed QR data is kept in
 * currentQrCodeData and read again when the device is found and when the bind response arrives.
 * bindingCallback is one-shot: each path that reports a result also clears it, and while it is
 * non-null a dropped link counts as a failed binding. The two disconnect flags are raised only
 * while disconnect() runs, which lets the disconnect listener tell app-initiated drops from
 * abnormal ones.
 */
package cn.dalrino.biyoudideshijie.extend.ble.client

import android.content.Context
import android.provider.Settings

import cn.dalrino.biyoudideshijie.extend.ble.generator.TokenManager
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BindResponse
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BleProtocol
import cn.dalrino.biyoudideshijie.extend.ble.protocol.QrCodeData
import cn.dalrino.biyoudideshijie.extend.ble.protocol.ScanConnectRequest

import com.google.gson.Gson

/**
 * 客户端连接服务
 * 对外提供主要接口，协调扫描、连接和绑定流程
 */
class BleClientService(private val context: Context) {
    private val TAG = "BleClientService"
    
    /**
     * Scanning and the GATT link are handled by these two managers; this class only chains their
     * callbacks together.
     */
    private val scanManager = BleScanManager(context)
    private val connectionManager = BleConnectionManager(context)
    private val gson = Gson()
    
    // 当前二维码数据
    private var currentQrCodeData: QrCodeData? = null
    // 当前绑定结果回调
    private var bindingCallback: ((Boolean, String, Int) -> Unit)? = null
    // 当前数据接收回调
    private var dataCallback: ((String) -> Unit)? = null
    // 当前断开连接回调
    private var disconnectCallback: ((Boolean) -> Unit)? = null

    /**
     * 当前目标ID
     */
    fun currentTargetDeviceId(): String? {
        // Null before any request passes validation, and again after disconnect() clears the QR
        // data.
        return currentQrCodeData?.deviceId
    }
    
    /**
     * 标记本次断开由应用主动触发，用于区分异常断开
     */
    private var appInitiatedDisconnect: Boolean = false
    /**
     * Set only for the duration of disconnect(silent = true), so the listener is not told about a
     * drop the app asked for quietly.
     */
    private var suppressDisconnectNotify: Boolean = false
    
    /**
     * 扫描、连接并绑定设备
     * @param requestJson 扫描连接请求JSON字符串
     *                    isReconnect: true表示重连已绑定设备，跳过二维码过期检查
     * @param onBindResult 绑定结果回调 (success, message, errorCode)
     * @param onDataReceived 数据接收回调 (data)
     * @param onDisconnected 连接断开回调 (isAbnormal)
     */
    fun scanAndConnect(
        requestJson: String,
        onBindResult: (Boolean, String, Int) -> Unit,
        onDataReceived: (String) -> Unit,
        onDisconnected: ((Boolean) -> Unit)? = null
    ) {
        // Callbacks from any earlier call are replaced here, before parsing, so a new request
        // takes over the listeners of a previous one.
        bindingCallback = onBindResult
        dataCallback = onDataReceived
        disconnectCallback = onDisconnected
        
        try {
            // 解析请求数据
            val request = ScanConnectRequest.fromJson(requestJson)
            val qrCodeData = request.qrCodeData
            val isReconnect = request.isReconnect
            
            // 如果不是重连，验证二维码是否过期
            if (!isReconnect && qrCodeData.isExpired()) {
                android.util.Log.e(TAG, "二维码已过期")
                onBindResult(false, "二维码已过期，请重新生成", BleProtocol.ERR_QR_EXPIRED)
                return
            }
            
            // 验证二维码签名
            if (!TokenManager.verifySignature(
                    qrCodeData.deviceId,
                    qrCodeData.bindToken,
                    qrCodeData.signature
                )) {
                android.util.Log.e(TAG, "二维码签名验证失败")
                onBindResult(false, "二维码无效，签名验证失败", BleProtocol.ERR_SIGNATURE_INVALID)
                return
            }
            
            // 保存当前二维码数据
            currentQrCodeData = qrCodeData
            
            android.util.Log.d(TAG, "解析成功: deviceId=${qrCodeData.deviceId}, isReconnect=$isReconnect")
            
            // 开始扫描和连接
            startScan(qrCodeData.deviceId, isReconnect)
            
        } catch (e: Exception) {
            // Any exception thrown while parsing, validating or starting the scan is reported as a
            // request format error.
            android.util.Log.e(TAG, "解析请求数据失败", e)
            onBindResult(false, "请求数据格式错误", BleProtocol.ERR_REQUEST_FORMAT)
        }
    }
    
    /**
     * 开始扫描设备
     * @param targetDeviceId 目标设备ID
     * @param isReconnect 是否为重连已绑定设备
     */
    private fun startScan(targetDeviceId: String, isReconnect: Boolean = false) {
        // Scan failures map to user messages by code: for example -2 becomes ERR_SCAN_TIMEOUT, and
        // any code other than -1, -2 or -3 becomes ERR_SCAN_FAILED. The binding callback is
        // cleared after reporting, so a later disconnect does not report a second result.
        scanManager.startScan(
            targetDeviceId = targetDeviceId,
            onDeviceFound = { scanResult ->
                android.util.Log.d(TAG, "找到目标设备，开始连接")
                val device = scanResult.device
                connectToDevice(device, isReconnect)
            },
            onScanFailed = { errorCode ->
                android.util.Log.e(TAG, "扫描失败: errorCode=$errorCode")
                val messageAndCode = when (errorCode) {
                    -1 -> "BLE扫描器不可用，请检查蓝牙状态" to BleProtocol.ERR_SCANNER_NULL
                    -2 -> "扫描超时，未找到目标设备。请确认硬件设备已开启蓝牙并生成了二维码" to BleProtocol.ERR_SCAN_TIMEOUT
                    -3 -> "蓝牙未开启，请先开启蓝牙后重试" to BleProtocol.ERR_BT_DISABLED
                    else -> "扫描设备失败(错误码: $errorCode)" to BleProtocol.ERR_SCAN_FAILED
                }
                bindingCallback?.invoke(false, messageAndCode.first, messageAndCode.second)
                bindingCallback = null
            }
        )
    }
    
    /**
     * 连接到设备
     * @param device 蓝牙设备
     * @param isReconnect 是否为重连已绑定设备
     */
    private fun connectToDevice(device: android.bluetooth.BluetoothDevice, isReconnect: Boolean = false) {
        // Read once into a local, because disconnect() may clear the field between the scan hit
        // and this call; in that case the binding fails with ERR_INTERNAL.
        val qrCodeData = currentQrCodeData
        if (qrCodeData == null) {
            android.util.Log.e(TAG, "二维码数据为空")
            bindingCallback?.invoke(false, "内部错误", BleProtocol.ERR_INTERNAL)
            return
        }
        
        // After the link comes up, the bind request carries the phone's ANDROID_ID as
        // clientDeviceId, together with the bind token from the QR data.
        connectionManager.connect(
            device = device,
            deviceId = qrCodeData.deviceId,
            onConnected = {
                android.util.Log.d(TAG, "连接成功，发送绑定请求 isReconnect=$isReconnect")
                // 获取客户端设备ID
                val clientDeviceId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                
                // 发送绑定请求
                connectionManager.sendBindRequest(
                    clientDeviceId = clientDeviceId,
                    bindToken = qrCodeData.bindToken,
                    isReconnect = isReconnect
                )
            },
            onDisconnected = {
                android.util.Log.d(TAG, "连接断开")
                // 如果还在绑定流程中，通知失败
                val wasBinding = bindingCallback != null
                if (wasBinding) {
                    // A non-null bindingCallback means no bind result has arrived yet, so the drop
                    // is reported as a binding failure and not to the disconnect listener.
                    bindingCallback?.invoke(false, "连接断开", BleProtocol.ERR_CONNECT_DROPPED)
                    bindingCallback = null
                }
                // 绑定流程外的断开才通知断开回调
                if (!wasBinding && !suppressDisconnectNotify) {
                    // The isAbnormal argument is true unless the drop is reported while
                    // disconnect() is running with appInitiatedDisconnect raised.
                    disconnectCallback?.invoke(!appInitiatedDisconnect)
                }
            },
            onBindResponse = { response ->
                handleBindResponse(response)
            },
            onDataReceived = { data ->
                android.util.Log.d(TAG, "收到数据: $data")
                dataCallback?.invoke(data)
            }
        )
    }
    
    /**
     * 处理绑定响应
     * 包含身份校验：绑定成功后检查响应中的 deviceId 是否与二维码中的一致
     */
    private fun handleBindResponse(response: BindResponse) {
        // On success the responding device must echo the QR deviceId. For example, if "A1" is
        // expected and "B2" comes back, the binding fails with ERR_DEVICE_ID_MISMATCH and the link
        // is closed. A null or empty expected id skips this check.
        if (response.resultCode == BleProtocol.RESULT_SUCCESS) {
            // 绑定成功，校验 deviceId 匹配
            val expectedId = currentQrCodeData?.deviceId
            if (!expectedId.isNullOrEmpty() && response.deviceId != expectedId) {
                // deviceId 不匹配，拒绝绑定
                android.util.Log.e(TAG, "绑定响应 deviceId 不一致！期望=$expectedId 实际=${response.deviceId}，判定失败并断开")
                bindingCallback?.invoke(false, "设备身份校验失败（期望 $expectedId，实际 ${response.deviceId}）", BleProtocol.ERR_DEVICE_ID_MISMATCH)
                bindingCallback = null
                disconnect()
                return
            }
            android.util.Log.d(TAG, "绑定成功: deviceId=${response.deviceId}")
            bindingCallback?.invoke(true, "绑定成功", BleProtocol.RESULT_SUCCESS)
            bindingCallback = null
        } else {
            android.util.Log.e(TAG, "绑定失败: ${response.message}")
            // The device's own resultCode and message are passed through unchanged as the error
            // code and message.
            bindingCallback?.invoke(false, response.message, response.resultCode)
            bindingCallback = null
            disconnect()
        }
    }
    
    /**
     * 发送数据到设备
     * @param data 数据内容
     */
    fun sendData(data: String) {
        // When there is no link the data is dropped after a log line; the caller gets no error
        // callback.
        if (!connectionManager.isConnected()) {
            android.util.Log.e(TAG, "未连接到设备")
            return
        }
        connectionManager.sendData(data)
    }
    
    /**
     * 发送WiFi配置到设备
     * @param wifiConfig WiFi配置信息
     */
    fun sendWifiConfig(wifiConfig: cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiConfig) {
        if (!connectionManager.isConnected()) {
            android.util.Log.e(TAG, "未连接到设备")
            return
        }
        connectionManager.sendWifiConfig(wifiConfig)
        android.util.Log.d(TAG, "发送WiFi配置: ssid=${wifiConfig.ssid}")
    }
    
    /**
     * 请求WiFi列表
     */
    fun requestWifiList() {
        if (!connectionManager.isConnected()) {
            android.util.Log.e(TAG, "未连接到设备")
            return
        }
        connectionManager.sendWifiListRequest()
        android.util.Log.d(TAG, "请求WiFi列表")
    }
    
    /**
     * 主动断开与设备的连接
     * @param silent 是否静默断开（不触发断开回调）
     */
    fun disconnect(silent: Boolean = false) {
        // Both flags are raised before teardown, so any disconnect reported during it is seen as
        // app-initiated. The finally block lowers them again even if stopScan or disconnect
        // throws.
        appInitiatedDisconnect = true
        suppressDisconnectNotify = silent
        try {
            scanManager.stopScan()
            connectionManager.disconnect()
            currentQrCodeData = null
            bindingCallback = null
            // dataCallback is cleared, but disconnectCallback is kept, so the listener from the
            // last scanAndConnect can still be told of the drop.
            dataCallback = null
            // 注意：disconnectCallback 不在此处置空
            android.util.Log.d(TAG, "服务已断开，资源已清理")
        } finally {
            appInitiatedDisconnect = false
            suppressDisconnectNotify = false
        }
    }
    
    /**
     * 检查连接状态
     */
    fun isConnected(): Boolean {
        return connectionManager.isConnected()
    }
    
    /**
     * 获取已连接设备的原始信息
     * @return Map 包含 deviceAddress、deviceId、deviceName，未连接时返回 connected=false
     */
    fun getConnectedDeviceInfo(): Map<String, Any> {
        // When info is present it must contain all three keys; any missing key makes the non-null
        // assertion throw a NullPointerException.
        val info = connectionManager.getConnectedDeviceInfo()
        return if (info != null) {
            mapOf(
                "connected" to true,
                "deviceAddress" to info["deviceAddress"]!!,
                "deviceId" to info["deviceId"]!!,
                "deviceName" to info["deviceName"]!!
            )
        } else {
            mapOf("connected" to false)
        }
    }
}
