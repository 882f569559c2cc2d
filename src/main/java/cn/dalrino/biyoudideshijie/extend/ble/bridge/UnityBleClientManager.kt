/*
 * Bridges Unity calls to one shared BleClientService and reports each outcome back to Unity. Every
 * report is a JSON UnityMessage carrying a funcName, a data string and an isSuccess flag of 1 or
 * 0, sent to a fixed GameObject. initBleClientService must run first. Until then, most operations
 * only send an error, releaseSessionSilently just logs, isDeviceConnected returns false and
 * getConnectedDeviceInfo returns the not-connected JSON. The send, WiFi and list requests also
 * check isConnected before calling the service, and report any exception as an error instead of
 * throwing.
 */
package cn.dalrino.biyoudideshijie.extend.ble.bridge

import android.content.Context
import android.util.Log

import cn.dalrino.biyoudideshijie.extend.ble.client.BleClientService
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiConfig

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.lorrizo.tomobox.data.UnityMessage
import com.unity3d.player.UnityPlayer

import java.util.concurrent.atomic.AtomicReference

object UnityBleClientManager {
    /**
     * UnitySendMessage finds its target by this name, so it must match the GameObject that defines
     * ReceiveMessageFromClient.
     */
    private const val unityGameObjectName = "MobileInterface"
    private const val TAG = "UnityBleClientManager"
    /**
     * The service is held here for the app's lifetime, so a live session is never collected; get()
     * returns null only before initBleClientService.
     */
    private var bleClientServiceRef: AtomicReference<BleClientService>? = null

    @JvmStatic
    fun initBleClientService(context: Context) {
        // A new service is created only when none exists; repeated calls reuse the live instance.
        if (bleClientServiceRef?.get() == null) {
            bleClientServiceRef = AtomicReference(BleClientService(context))
            Log.d(TAG, "BLE客户端服务初始化成功")
        }
    }

    @JvmStatic
    fun scanAndConnectDevice(qrCodeJson: String) {
        val service = bleClientServiceRef?.get()
        if (service == null) {
            sendBleClientError("scanAndConnectDevice", "BLE客户端服务未初始化")
            return
        }
        // The three lambdas are the bind result (success, message, code), each incoming data
        // string, and a disconnect notice with its abnormal flag.
        service.scanAndConnect(
            qrCodeJson,
            { success, message, code ->
                if (success) {
                    sendBleClientSuccess("scanAndConnectDevice", message)
                } else {
                    sendBleClientError("scanAndConnectDevice", message)
                }

                // A bind result produces two messages: the plain success or error for
                // scanAndConnectDevice, then this detailed JSON. A null device id becomes "" here.
                val resultData = mapOf(
                    "success" to success,
                    "code" to code,
                    "message" to message,
                    "deviceId" to (service.currentTargetDeviceId() ?: "")
                )
                val resultJson = GsonUtils.toJson(resultData)
                // This is sent with isSuccess 1 even when binding failed, so Unity has to read the
                // "success" and "code" fields inside the JSON.
                sendBleClientMessageToUnity("onBindResultDetail", resultJson, 1)
            },
            { data ->
                sendBleClientSuccess("onDataReceived", data)
            },
            { abnormalDisconnect ->
                val stateData = mapOf(
                    "isConnected" to false,
                    "abnormalDisconnect" to abnormalDisconnect,
                    "deviceId" to (service.currentTargetDeviceId() ?: ""),
                    "timestamp" to System.currentTimeMillis()
                )
                val stateJson = GsonUtils.toJson(stateData)
                sendBleClientMessageToUnity("OnBleConnectionStateChanged", stateJson, 1)
            }
        )
    }

    @JvmStatic
    fun sendDataToDevice(data: String) {
        val service = bleClientServiceRef?.get()
        if (service == null) {
            sendBleClientError("sendDataToDevice", "BLE客户端服务未初始化")
            return
        }
        // Checking the connection first returns a clear error instead of relying on whatever
        // sendData does when there is no link.
        if (!service.isConnected()) {
            sendBleClientError("sendDataToDevice", "未连接到设备")
            return
        }
        try {
            service.sendData(data)
            sendBleClientSuccess("sendDataToDevice", "数据发送成功")
        } catch (e: Exception) {
            // If the exception has no message, the string template inserts the text "null".
            sendBleClientError("sendDataToDevice", "数据发送失败: ${e.message}")
        }
    }

    @JvmStatic
    fun sendWifiConfig(wifiConfigJson: String) {
        val service = bleClientServiceRef?.get()
        if (service == null) {
            sendBleClientError("sendWifiConfig", "BLE客户端服务未初始化")
            return
        }
        if (!service.isConnected()) {
            sendBleClientError("sendWifiConfig", "未连接到设备")
            return
        }
        try {
            // Malformed JSON makes Gson throw inside this try, so it is reported as a WiFi
            // configuration send failure.
            val wifiConfig = Gson().fromJson(wifiConfigJson, WifiConfig::class.java)
            service.sendWifiConfig(wifiConfig)
            sendBleClientSuccess("sendWifiConfig", "WiFi配置发送成功")
        } catch (e: Exception) {
            sendBleClientError("sendWifiConfig", "WiFi配置发送失败: ${e.message}")
        }
    }

    @JvmStatic
    fun requestWifiList() {
        val service = bleClientServiceRef?.get()
        if (service == null) {
            sendBleClientError("requestWifiList", "BLE客户端服务未初始化")
            return
        }
        if (!service.isConnected()) {
            sendBleClientError("requestWifiList", "未连接到设备")
            return
        }
        try {
            service.requestWifiList()
            sendBleClientSuccess("requestWifiList", "WiFi列表请求已发送")
        } catch (e: Exception) {
            sendBleClientError("requestWifiList", "请求WiFi列表失败: ${e.message}")
        }
    }

    @JvmStatic
    fun disconnectDevice() {
        val service = bleClientServiceRef?.get()
        if (service == null) {
            sendBleClientError("disconnectDevice", "BLE客户端服务未初始化")
            return
        }
        try {
            service.disconnect()
            sendBleClientSuccess("disconnectDevice", "断开连接成功")
        } catch (e: Exception) {
            sendBleClientError("disconnectDevice", "断开连接失败: ${e.message}")
        }
    }

    /**
     * Unlike disconnectDevice, this passes true to disconnect, sends nothing to Unity and ignores
     * any exception after logging it.
     */
    @JvmStatic
    fun releaseSessionSilently() {
        val service = bleClientServiceRef?.get()
        if (service == null) {
            Log.d(TAG, "releaseSessionSilently: BLE 客户端服务未初始化，跳过")
            return
        }
        try {
            service.disconnect(true)
            Log.d(TAG, "releaseSessionSilently: 已释放 BLE 会话")
        } catch (e: Exception) {
            Log.w(TAG, "releaseSessionSilently: 释放异常已忽略: ${e.message}")
        }
    }

    @JvmStatic
    fun isDeviceConnected(): Boolean {
        // Returns false both before initialisation and when the service reports no connection.
        return bleClientServiceRef?.get()?.isConnected() ?: false
    }

    @JvmStatic
    fun getConnectedDeviceInfo(): String {
        val service = bleClientServiceRef?.get()
        if (service != null && service.isConnected()) {
            // The JSON shape comes from whatever object the service returns. The literal below is
            // used only when there is no service or no connection.
            val deviceInfo = service.getConnectedDeviceInfo()
            return GsonUtils.toJson(deviceInfo)
        }
        return "{\"connected\":false}"
    }

    @JvmStatic
    fun sendBleClientSuccess(funcName: String, data: String) {
        // isSuccess is 1 for success and 0 for error, as sendBleClientError shows.
        sendBleClientMessageToUnity(funcName, data, 1)
    }

    @JvmStatic
    fun sendBleClientError(funcName: String, errorMsg: String) {
        sendBleClientMessageToUnity(funcName, errorMsg, 0)
    }

    @JvmStatic
    fun sendBleClientMessageToUnity(funcName: String, data: String, isSuccess: Int) {
        // Any exception while building or sending is logged and swallowed, so reporting never
        // throws into the callers' own catch blocks.
        try {
            val message = UnityMessage().apply {
                this.funcName = funcName
                this.data = data
                this.isSuccess = isSuccess
            }
            val jsonMessage = GsonUtils.toJson(message)

            // Arguments are the GameObject name, the C# method name and one string payload, which
            // here is the serialized UnityMessage.
            UnityPlayer.UnitySendMessage(unityGameObjectName, "ReceiveMessageFromClient", jsonMessage)
            Log.d(TAG, "发送消息到Unity: funcName=$funcName, isSuccess=$isSuccess")
        } catch (e: Exception) {
            Log.e(TAG, "发送消息到Unity失败", e)
        }
    }
}
