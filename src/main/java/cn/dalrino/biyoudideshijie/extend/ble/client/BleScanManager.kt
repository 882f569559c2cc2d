/*
 * Scans for one device by service UUID and advertised name, reporting either a single match or a
 * single failure code. startScan stops any earlier scan first, then stores the scanner, the active
 * callback and the failure callback, which stopScan clears. A callback that is no longer the
 * active one ignores late results, and a main-looper timeout ends the scan after 15 seconds.
 */
package cn.dalrino.biyoudideshijie.extend.ble.client

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log

import cn.dalrino.biyoudideshijie.extend.ble.protocol.BleProtocol

/**
 * BLE扫描管理器
 * 按二维码中的设备ID扫描目标设备：设备广播 BleProtocol.SERVICE_UUID 服务，
 * 广播名为 "BUD-TAB-" 加设备ID去掉 "BUD-" 后的部分（BUD-1A2B3C4D 广播为 BUD-TAB-1A2B3C4D）。
 * 失败码：-1 无扫描器，-2 超时，-3 蓝牙未开启，其余为系统扫描错误码。
 */
@SuppressLint("MissingPermission")
class BleScanManager(private val context: Context) {
    private val TAG = "BleScanManager"
    private val SCAN_TIMEOUT_MS = 15_000L

    private val mainHandler = Handler(Looper.getMainLooper())
    private var scanner: BluetoothLeScanner? = null
    private var scanCallback: ScanCallback? = null
    private var failedCallback: ((Int) -> Unit)? = null

    /**
     * Reads failedCallback before stopScan, which nulls it, so the saved reference still receives
     * -2.
     */
    private val timeoutRunnable = Runnable {
        val onFailed = failedCallback
        Log.w(TAG, "扫描超时")
        stopScan()
        onFailed?.invoke(-2)
    }

    /**
     * 开始扫描，找到目标设备后停止扫描并只回调一次
     */
    fun startScan(
        targetDeviceId: String,
        onDeviceFound: (ScanResult) -> Unit,
        onScanFailed: (Int) -> Unit
    ) {
        // Cancels the previous scan's timeout and callbacks, so a repeated call replaces the
        // earlier scan.
        stopScan()
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter == null || !adapter.isEnabled) {
            onScanFailed(-3)
            return
        }
        val leScanner = adapter.bluetoothLeScanner
        if (leScanner == null) {
            onScanFailed(-1)
            return
        }
        // With id BUD-1A2B3C4D the suffix is 1A2B3C4D; an id without BUD- is used whole.
        val advName = "${BleProtocol.ADVERTISE_NAME_PREFIX}-${targetDeviceId.substringAfter("BUD-")}"
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val name = result.scanRecord?.deviceName ?: result.device.name
                // The identity check drops results that arrive after stopScan or from a replaced
                // scan.
                if (scanCallback !== this || name != advName) return
                Log.d(TAG, "发现目标设备: $name ${result.device.address}")
                // Stopping before the callback clears the state, so onDeviceFound runs at most
                // once and may itself start a new scan.
                stopScan()
                onDeviceFound(result)
            }

            override fun onScanFailed(errorCode: Int) {
                if (scanCallback !== this) return
                stopScan()
                onScanFailed(errorCode)
            }
        }
        scanner = leScanner
        scanCallback = callback
        failedCallback = onScanFailed
        // The timeout is posted before the system scan starts, so it also ends a scan that never
        // returns any result.
        mainHandler.postDelayed(timeoutRunnable, SCAN_TIMEOUT_MS)
        val filters = listOf(
            ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(BleProtocol.SERVICE_UUID)).build()
        )
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        Log.d(TAG, "开始扫描: $advName")
        leScanner.startScan(filters, settings, callback)
    }

    /**
     * 停止扫描（未在扫描时无操作）
     */
    fun stopScan() {
        mainHandler.removeCallbacks(timeoutRunnable)
        val callback = scanCallback ?: return
        scanCallback = null
        failedCallback = null
        try {
            scanner?.stopScan(callback)
        } catch (e: Exception) {
            Log.w(TAG, "停止扫描失败: ${e.message}")
        }
        scanner = null
    }
}
