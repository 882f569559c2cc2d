/*
 * Bridges calls from the Unity runtime to Android: Bluetooth adapter state, Wi-Fi usability,
 * location and camera permissions, and BLE client operations, each answered by a JSON message sent
 * back to Unity. init must run first with the host Activity; it stores a weak Activity reference
 * and the application context, which the later calls read. Permission and enable-Bluetooth
 * requests are two-step: the call starts a system flow under a request code, and the host must
 * forward onActivityResult and onRequestPermissionsResult so the result reaches Unity under the
 * original function name. Many entry points only reply with a "not supported" error, and BLE
 * client calls are handed to UnityBleClientManager, whose own senders report their results.
 */
package cn.dalrino.biyoudideshijie.extend.unity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.dalrino.biyoudideshijie.extend.ble.bridge.UnityBleClientManager
import cn.dalrino.biyoudideshijie.extend.ble.generator.TokenManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lorrizo.tomobox.data.UnityMessage
import com.unity3d.player.UnityPlayer

import java.lang.ref.WeakReference

/**
 * Unity 接口管理器（移动端 SDK 版）
 * 仅保留 BLE、蓝牙/WiFi、位置、相机权限等相关功能。
 * 其余所有 Unity 接口一律返回 not supported on mobile sdk。
 */
object UnityInterfaceManager {

    private const val TAG = "UnityInterfaceManager"

    /**
     * These request codes are shared between the methods that start system flows and the callbacks
     * that route results back by code, so each value must stay distinct or a result would be
     * reported under the wrong function name.
     */
    const val REQUEST_CODE_BLE_PERMISSIONS = 1001
    const val REQUEST_CODE_ENABLE_BLUETOOTH = 1002
    const val REQUEST_CODE_LOCATION_PERMISSION = 1003
    const val REQUEST_CODE_CAMERA_PERMISSION = 1004

    /**
     * Payload of the status-0 reply sent by every stub in this object, so Unity always gets one
     * answer even for features this build does not provide.
     */
    private const val NOT_SUPPORTED = "not supported on mobile sdk"

    /**
     * Held weakly so this singleton does not keep a finished Activity alive; once it is collected,
     * currentActivity is null and Activity-dependent calls reply with an error instead of acting.
     */
    private var activityRef: WeakReference<Activity>? = null
    @Volatile
    private var appContext: Context? = null

    /**
     * Null before init has run or after the referenced Activity has been garbage-collected.
     */
    private val currentActivity: Activity?
        get() = activityRef?.get()

    /**
     * Must be called before any other entry point; calling it again replaces the stored Activity
     * and context and initializes TokenManager again with the application context.
     */
    @JvmStatic
    fun init(activity: Activity) {
        activityRef = WeakReference(activity)
        appContext = activity.applicationContext
        TokenManager.init(activity.applicationContext)
        LogUtils.d(TAG, "UnityInterfaceManager(mobile) 已初始化")
    }

    /**
     * Lifecycle hooks that take no action here; onStart and onStop exist so callers can invoke
     * them unconditionally.
     */
    @JvmStatic
    fun onStart() {
    }

    @JvmStatic
    fun onStop() {}

    /**
     * Like the other stubs, the argument is ignored and the reply uses this method's own name as
     * funcName, so Unity can match the error to the call it made.
     */
    @JvmStatic
    fun resetDevice(params: String?) {
        sendUnityError("resetDevice", NOT_SUPPORTED)
    }

    /**
     * Releases the BLE client session; any failure is logged and swallowed so host teardown
     * continues. The stored Activity and context are left in place.
     */
    @JvmStatic
    fun onDestroy() {
        runCatching { UnityBleClientManager.releaseSessionSilently() }
            .onFailure { LogUtils.e(TAG, "释放BLE客户端资源失败", it) }
    }


    /**
     * 请求开启蓝牙
     */
    @JvmStatic
    fun requestEnableBluetooth(params: String?) {
        // If the adapter is already on, success is sent at once; otherwise the system enable
        // dialog is launched and no reply is sent here, because onActivityResult sends it under
        // the same name.
        try {
            if (isBluetoothAdapterEnabled()) {
                sendUnitySuccess("requestEnableBluetooth", "{\"enabled\":true}")
                return
            }

            val activity = currentActivity
            if (activity == null) {
                sendUnityError("requestEnableBluetooth", "Activity 不可用")
                return
            }

            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            activity.startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLUETOOTH)
        } catch (e: Exception) {
            // Any exception from the check or the launch becomes an error reply carrying the
            // exception message, or its toString when the message is null.
            LogUtils.e(TAG, "请求开启蓝牙失败", e)
            sendUnityError("requestEnableBluetooth", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun disableBluetooth(params: String?) {
        sendUnityError("disableBluetooth", NOT_SUPPORTED)
    }

    @JvmStatic
    fun generateBleQrCode(params: String?) {
        sendUnityError("generateBleQrCode", NOT_SUPPORTED)
    }

    @JvmStatic
    fun stopBleService(params: String?) {
        sendUnityError("stopBleService", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getBleBindingStatus(params: String?) {
        sendUnityError("getBleBindingStatus", NOT_SUPPORTED)
    }

    @JvmStatic
    fun isBluetoothEnabled(params: String?) {
        try {
            // False also covers a missing context, a missing BluetoothManager or a missing
            // adapter, since isBluetoothAdapterEnabled folds all of these into false.
            val enabled = isBluetoothAdapterEnabled()
            sendUnitySuccess("isBluetoothEnabled", "{\"enabled\":$enabled}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "检查蓝牙状态失败", e)
            sendUnityError("isBluetoothEnabled", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun isBleServiceRunning(params: String?) {
        sendUnityError("isBleServiceRunning", NOT_SUPPORTED)
    }

    @JvmStatic
    fun startBleAdvertising(params: String?) {
        sendUnityError("startBleAdvertising", NOT_SUPPORTED)
    }

    @JvmStatic
    fun stopBleAdvertising(params: String?) {
        sendUnityError("stopBleAdvertising", NOT_SUPPORTED)
    }

    @JvmStatic
    fun scanWifiList(params: String?) {
        sendUnityError("scanWifiList", NOT_SUPPORTED)
    }

    @JvmStatic
    fun connectWifi(wifiConfigJson: String?) {
        sendUnityError("connectWifi", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getConnectedWifiInfo(params: String?) {
        sendUnityError("getConnectedWifiInfo", NOT_SUPPORTED)
    }

    @JvmStatic
    fun checkWifiUsable(params: String?) {
        try {
            // True only when the Wi-Fi radio is on and at least one current network uses Wi-Fi
            // transport; see isWifiUsableCompat.
            val wifiUsable = isWifiUsableCompat()
            LogUtils.d(TAG, "WiFi可用状态: $wifiUsable")
            sendUnitySuccess("checkWifiUsable", "{\"isWifiUsable\":$wifiUsable}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "检查WiFi状态失败", e)
            sendUnityError("checkWifiUsable", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun requestEnableWifi(params: String?) {
        try {
            val activity = currentActivity
            if (activity == null) {
                sendUnityError("requestEnableWifi", "Activity 不可用")
                return
            }
            // Settings.Panel exists only from Android 10 (Q); older releases open the full Wi-Fi
            // settings screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startActivity(Intent(Settings.Panel.ACTION_WIFI))
            } else {
                activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            LogUtils.d(TAG, "已拉起系统WiFi设置面板")
            // Success only means the settings screen was opened; it says nothing about whether the
            // user turned Wi-Fi on.
            sendUnitySuccess("requestEnableWifi", "{\"requested\":true}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "请求开启WiFi失败", e)
            sendUnityError("requestEnableWifi", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun requestBlePermissions(params: String?) {
        val activity = currentActivity
        if (activity == null) {
            sendUnityError("requestBlePermissions", "Activity 不可用")
            return
        }

        // From Android 12 (S) the three Bluetooth runtime permissions are added; fine location is
        // requested on every version. Example: on API 33 with only location granted, missing has
        // three entries, yet all four are requested.
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        }
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)

        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // Below Android 12 the reply still says granted:true, but adds a locationWarning when
            // neither the GPS nor the network location provider is enabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !isLocationEnabled()) {
                LogUtils.w(TAG, "位置服务未开启，BLE扫描可能无法正常工作")
                sendUnitySuccess(
                    "requestBlePermissions",
                    "{\"granted\":true,\"locationWarning\":\"位置服务未开启，BLE扫描需要开启位置服务\"}"
                )
                return
            }
            LogUtils.d(TAG, "BLE所需权限已全部授予")
            sendUnitySuccess("requestBlePermissions", "{\"granted\":true}")
            return
        }

        // 只要有一项未授予，就重新请求整组权限
        LogUtils.d(TAG, "请求BLE权限: $permissions")
        // No reply is sent here; onRequestPermissionsResult answers under
        // REQUEST_CODE_BLE_PERMISSIONS once the user responds.
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), REQUEST_CODE_BLE_PERMISSIONS)
    }

    @JvmStatic
    fun requestLocationPermission(params: String?) {
        val activity = currentActivity
        if (activity == null) {
            sendUnityError("requestLocationPermission", "Activity 不可用")
            return
        }
        val granted = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // When already granted, the reply adds whether a location provider is on; otherwise the
        // system prompt is shown and onRequestPermissionsResult replies later.
        if (granted) {
            if (!isLocationEnabled()) {
                LogUtils.w(TAG, "位置权限已授予但位置服务未开启")
                sendUnitySuccess(
                    "requestLocationPermission",
                    "{\"granted\":true,\"locationEnabled\":false,\"message\":\"位置权限已授予，但位置服务未开启，BLE扫描可能不可用\"}"
                )
            } else {
                sendUnitySuccess("requestLocationPermission", "{\"granted\":true,\"locationEnabled\":true}")
            }
        } else {
            LogUtils.d(TAG, "请求位置权限")
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CODE_LOCATION_PERMISSION
            )
        }
    }

    @JvmStatic
    fun checkLocationStatus(params: String?) {
        val activity = currentActivity
        if (activity == null) {
            sendUnityError("checkLocationStatus", "Activity 不可用")
            return
        }
        // Reports permission, provider state and API level together without prompting the user, so
        // it can be polled freely.
        val permissionGranted = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val locationEnabled = isLocationEnabled()
        val sdkVersion = Build.VERSION.SDK_INT
        sendUnitySuccess(
            "checkLocationStatus",
            "{\"permissionGranted\":$permissionGranted,\"locationEnabled\":$locationEnabled,\"sdkVersion\":$sdkVersion}"
        )
    }

    @JvmStatic
    fun requestCameraPermission(params: String?) {
        val activity = currentActivity
        if (activity == null) {
            sendUnityError("requestCameraPermission", "Activity 不可用")
            return
        }
        val granted = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        // Granted replies at once; otherwise the prompt is shown and onRequestPermissionsResult
        // sends granted true or false as a success reply.
        if (granted) {
            sendUnitySuccess("requestCameraPermission", "{\"granted\":true}")
            LogUtils.d(TAG, "相机权限已授予")
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CODE_CAMERA_PERMISSION
            )
            LogUtils.d(TAG, "请求相机权限")
        }
    }

    // ==== BLE 桥接调用 ====

    @JvmStatic
    fun scanAndConnectDevice(qrCodeJson: String) {
        try {
            // The BLE client service is initialized with the Activity on every scan call; if the
            // Activity is gone, initialization is skipped and the scan still runs on whatever
            // setup already exists.
            currentActivity?.let { UnityBleClientManager.initBleClientService(it) }
            UnityBleClientManager.scanAndConnectDevice(qrCodeJson)
            LogUtils.d(TAG, "开始扫描并连接设备")
        } catch (e: Exception) {
            LogUtils.e(TAG, "扫描连接设备失败", e)
            // BLE failures go through UnityBleClientManager's error sender rather than
            // sendUnityError, so they travel on that manager's reply channel.
            UnityBleClientManager.sendBleClientError("scanAndConnectDevice", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun sendDataToDevice(data: String) {
        try {
            UnityBleClientManager.sendDataToDevice(data)
            // The full payload is written to the debug log.
            LogUtils.d(TAG, "发送数据到硬件设备: $data")
        } catch (e: Exception) {
            LogUtils.e(TAG, "发送数据失败", e)
            UnityBleClientManager.sendBleClientError("sendDataToDevice", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun sendDataToClient(data: String) {
        sendUnityError("sendDataToClient", NOT_SUPPORTED)
    }

    @JvmStatic
    fun sendDataToClientWithAck(data: String) {
        sendUnityError("sendDataToClientWithAck", NOT_SUPPORTED)
    }

    @JvmStatic
    fun sendWifiConfig(wifiConfigJson: String) {
        try {
            // The JSON is passed through unchanged; parsing and delivery are up to
            // UnityBleClientManager, and only thrown exceptions are reported from here.
            UnityBleClientManager.sendWifiConfig(wifiConfigJson)
            LogUtils.d(TAG, "发送WiFi配置到硬件设备")
        } catch (e: Exception) {
            LogUtils.e(TAG, "发送WiFi配置失败", e)
            UnityBleClientManager.sendBleClientError("sendWifiConfig", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun requestWifiList(params: String?) {
        try {
            UnityBleClientManager.requestWifiList()
            LogUtils.d(TAG, "请求获取WiFi列表")
        } catch (e: Exception) {
            LogUtils.e(TAG, "请求WiFi列表失败", e)
            UnityBleClientManager.sendBleClientError("requestWifiList", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun disconnectDevice(params: String?) {
        try {
            UnityBleClientManager.disconnectDevice()
            LogUtils.d(TAG, "断开设备连接")
        } catch (e: Exception) {
            LogUtils.e(TAG, "断开连接失败", e)
            UnityBleClientManager.sendBleClientError("disconnectDevice", e.message ?: e.toString())
        }
    }

    @JvmStatic
    fun isDeviceConnected(params: String?) {
        try {
            // The connection state is reported through the BLE manager's success sender, not
            // sendUnitySuccess.
            val connected = UnityBleClientManager.isDeviceConnected()
            UnityBleClientManager.sendBleClientSuccess(
                "isDeviceConnected",
                "{\"isConnected\":$connected}"
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "检查连接状态失败", e)
            UnityBleClientManager.sendBleClientError(
                "isDeviceConnected",
                e.message ?: e.toString()
            )
        }
    }

    // ==== 以下多数方法在 Mobile SDK 无对应实现，返回 not supported ====

    @JvmStatic
    fun setSysVolume(json: String) {
        sendUnityError("setSysVolume", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setScreenBrightness(json: String) {
        sendUnityError("setScreenBrightness", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setDebugBridgeEnabled(json: String) {
        sendUnityError("setDebugBridgeEnabled", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getDebugBridgeEnabled(params: String?) {
        sendUnityError("getDebugBridgeEnabled", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setA2dpSink(params: String?) {
        sendUnityError("setA2dpSink", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setVolumeMute(json: String) {
        sendUnityError("setVolumeMute", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setScreenSleepTime(json: String) {
        sendUnityError("setScreenSleepTime", NOT_SUPPORTED)
    }

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun showSplashOverlayIfColdStart(
        activity: Activity,
        savedInstanceState: Bundle?,
        overlayView: View
    ): Boolean {
        // Returns false so the caller treats the overlay as not shown, in addition to sending the
        // not-supported error.
        sendUnityError("showSplashOverlayIfColdStart", NOT_SUPPORTED)
        return false
    }

    @JvmStatic
    fun hideSplashOverlay(params: String?) {
        sendUnityError("hideSplashOverlay", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setSplashOverlayTimeout(json: String) {
        sendUnityError("setSplashOverlayTimeout", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getSysBaseMsg(ignored: String?) {
        sendUnityError("getSysBaseMsg", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getSysChipId(ignored: String?) {
        sendUnityError("getSysChipId", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getSysSN(ignored: String?) {
        sendUnityError("getSysSN", NOT_SUPPORTED)
    }

    @JvmStatic
    fun getSysVersionCode(ignored: String?) {
        sendUnityError("getSysVersionCode", NOT_SUPPORTED)
    }

    @JvmStatic
    fun openBacklight(ignored: String?) {
        sendUnityError("openBacklight", NOT_SUPPORTED)
    }

    @JvmStatic
    fun closeBacklight(ignored: String?) {
        sendUnityError("closeBacklight", NOT_SUPPORTED)
    }

    @JvmStatic
    fun enableLocationService(ignored: String?) {
        // Alias that runs the same check-then-open flow and reports under openLocationSettings,
        // not under this method's name.
        openLocationSettings(ignored)
    }

    /**
     * 位置服务未开启时跳转到系统位置设置页；已开启则直接返回成功，不做跳转。
     */
    @JvmStatic
    fun openLocationSettings(ignored: String?) {
        val activity = currentActivity
        if (activity == null) {
            sendUnityError("openLocationSettings", "Activity \u4e0d\u53ef\u7528")
            return
        }

        // When a location provider is already on, no screen is opened and the reply has
        // launched:false, alreadyEnabled:true.
        if (isLocationEnabled()) {
            sendUnitySuccess("openLocationSettings", "{\"launched\":false,\"alreadyEnabled\":true}")
            return
        }

        try {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen as its own task instead of
                // stacking it in the game's task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            // Reports only that the screen was launched; whether the user then enables location is
            // not tracked.
            sendUnitySuccess("openLocationSettings", "{\"launched\":true,\"alreadyEnabled\":false}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "openLocationSettings 跳转失败", e)
            sendUnityError("openLocationSettings", "跳转设置页失败: ${e.message}")
        }
    }

    @JvmStatic
    fun funSync(ignored: String?) {
        sendUnityError("funSync", NOT_SUPPORTED)
    }

    @JvmStatic
    fun update(json: String) {
        sendUnityError("update", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setSysWallpaper(json: String) {
        sendUnityError("setSysWallpaper", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setMemoryGuardConfig(json: String) {
        sendUnityError("setMemoryGuardConfig", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setGuardianConfig(json: String) {
        sendUnityError("setGuardianConfig", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setMemoryGuardBusy(json: String) {
        sendUnityError("setMemoryGuardBusy", NOT_SUPPORTED)
    }

    @JvmStatic
    fun setResetTexts(json: String) {
        sendUnityError("setResetTexts", NOT_SUPPORTED)
    }

    @JvmStatic
    fun confirmMemoryRestart(params: String?) {
        sendUnityError("confirmMemoryRestart", NOT_SUPPORTED)
    }

    // ==== Activity 回调处理 ====

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the enable-Bluetooth code is handled, and resultCode is ignored: the adapter state
        // is read again, so the reply reflects the real state whatever the dialog returned. Any
        // other code is ignored.
        when (requestCode) {
            REQUEST_CODE_ENABLE_BLUETOOTH -> {
                if (isBluetoothAdapterEnabled()) {
                    sendUnitySuccess("requestEnableBluetooth", "{\"enabled\":true}")
                } else {
                    // The failure case reports a JSON fragment as its error text rather than a
                    // plain message.
                    sendUnityError("requestEnableBluetooth", "{\"enabled\":false}")
                }
            }
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If the Activity has been collected, the result is dropped and Unity gets no reply for
        // the pending request.
        currentActivity ?: return
        when (requestCode) {
            REQUEST_CODE_BLE_PERMISSIONS -> {
                // An empty grantResults array, as from an interrupted request, counts as denial,
                // and one denied permission fails the whole group. Example: three granted, one
                // denied gives an error reply.
                val denied = grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }
                if (denied) {
                    sendUnityError("requestBlePermissions", "用户拒绝了部分BLE权限")
                    return
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !isLocationEnabled()) {
                    sendUnitySuccess(
                        "requestBlePermissions",
                        "{\"granted\":true,\"locationWarning\":\"位置服务未开启，BLE扫描需要开启位置服务\"}"
                    )
                } else {
                    sendUnitySuccess("requestBlePermissions", "{\"granted\":true}")
                }
            }
            REQUEST_CODE_LOCATION_PERMISSION -> {
                // Only one permission was requested under this code, so only the first result is
                // checked.
                val granted = grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (granted) {
                    sendUnitySuccess(
                        "requestLocationPermission",
                        "{\"granted\":true,\"locationEnabled\":${isLocationEnabled()}}"
                    )
                } else {
                    sendUnityError("requestLocationPermission", "用户拒绝了位置权限")
                }
            }
            REQUEST_CODE_CAMERA_PERMISSION -> {
                val granted = grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                // A camera denial is reported as success with granted:false, unlike location,
                // where denial is an error reply.
                sendUnitySuccess("requestCameraPermission", "{\"granted\":$granted}")
            }
        }
    }

    // ==== 内部辅助 ====

    private fun isLocationEnabled(): Boolean {
        // Needs the Activity rather than appContext, so it returns false before init or after the
        // Activity is collected. Either the GPS or the network provider being enabled counts as
        // on, and any exception yields false.
        return try {
            val activity = currentActivity ?: return false
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return false
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (_: Exception) {
            false
        }
    }

    private fun isBluetoothAdapterEnabled(): Boolean {
        return try {
            // Falls back to the Activity's application context when appContext is unset; with
            // neither available the adapter counts as off.
            val context = appContext ?: currentActivity?.applicationContext ?: return false
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            bluetoothManager?.adapter?.isEnabled ?: false
        } catch (e: Exception) {
            LogUtils.e(TAG, "检查蓝牙状态失败", e)
            false
        }
    }

    private fun isWifiUsableCompat(): Boolean {
        return try {
            val context = appContext ?: currentActivity?.applicationContext ?: return false
            val wifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return false
            // A radio that is off short-circuits to false before the network scan below.
            if (!wifiManager.isWifiEnabled) return false

            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return false
            // Requires some current network with Wi-Fi transport. Example: the radio is on but not
            // associated with an access point, so no network matches and the result is false.
            cm.allNetworks.any { network ->
                val caps = cm.getNetworkCapabilities(network)
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "检查WiFi可用性失败", e)
            false
        }
    }

    /**
     * Every reply goes to the Unity GameObject "MobileInterface", method
     * "ReceiveMessageFromClient", as Gson JSON of a UnityMessage built from the function name, the
     * payload string and status 1 for success.
     */
    private fun sendUnitySuccess(funcName: String, data: String) {
        UnityPlayer.UnitySendMessage(
            "MobileInterface",
            "ReceiveMessageFromClient",
            GsonUtils.toJson(UnityMessage(funcName, data, 1))
        )
    }

    /**
     * Same target and shape as sendUnitySuccess, with status 0 and the error text as the payload.
     */
    private fun sendUnityError(funcName: String, errorMsg: String) {
        UnityPlayer.UnitySendMessage(
            "MobileInterface",
            "ReceiveMessageFromClient",
            GsonUtils.toJson(UnityMessage(funcName, errorMsg, 0))
        )
    }
}
