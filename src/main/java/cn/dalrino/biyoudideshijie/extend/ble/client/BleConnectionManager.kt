/*
 * Runs one BLE GATT session at a time. connect opens the GATT link and arms a 12-second timeout.
 * On link-up the code requests MTU 512, allowing 5 seconds and one retry, then discovers services,
 * looks up the write and notify characteristics and writes the CCCD descriptor. Only a successful
 * descriptor write marks the session connected and fires onConnected. Outgoing strings are split
 * into MTU-sized packets, queued, and written one at a time, each next packet started from
 * onCharacteristicWrite. Incoming notifications are checked, reassembled and passed by type to the
 * bind or data callbacks, with an ACK written back when a generic payload carries _ackId.
 */
package cn.dalrino.biyoudideshijie.extend.ble.client

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.dalrino.biyoudideshijie.extend.ble.protocol.BindRequest
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BindResponse
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BleProtocol
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiConfig
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiConnectResult
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiListResponse
import cn.dalrino.biyoudideshijie.extend.ble.utils.BleDataSplitter

import com.google.gson.Gson

import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * BLE连接管理器
 * 负责管理与设备的BLE连接、读写操作
 */
class BleConnectionManager(private val context: Context) {
    
    private val TAG = "BleConnectionManager"
    private val gson = Gson()
    /**
     * Holds partial notification packets between callbacks; it is reset on every connect and
     * disconnect, so fragments from one session never join those of the next.
     */
    private val packetAssembler = BleDataSplitter.PacketAssembler() // 用于接收Notify
    
    // 写入队列（用于Write接口）
    private val pendingWritePackets = ConcurrentLinkedQueue<ByteArray>()
    /**
     * True while one packet write is outstanding; writeData only starts writeNextPacket when
     * false, so a send during a transfer just appends to the queue and the callback chain drains
     * it.
     */
    private var isWritingPacket = false // 是否正在写入中
    
    // 协商后的MTU（用于发送时计算分包大小）
    // 默认23字节（BLE标准默认值），连接时协商更大MTU
    private var negotiatedMtu = 23
    
    // 主线程Handler，用于MTU协商超时与连接超时
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // 服务发现进入标记：防止onMtuChanged与MTU超时回调重复discoverServices
    private val serviceDiscoveryStarted = AtomicBoolean(false)
    // MTU重试次数上限：协商超时后先重试1次
    private val MTU_MAX_RETRY = 1
    /**
     * Counts MTU retries already made in the current connection; reset to 0 on each
     * STATE_CONNECTED and compared against MTU_MAX_RETRY in handleMtuTimeout.
     */
    private var mtuRetryCount = 0
    
    // 单设备模式：维护当前连接的设备
    private var bluetoothGatt: BluetoothGatt? = null
    private var connectedDevice: BluetoothDevice? = null
    private var targetDeviceId: String? = null
    /**
     * Becomes true only after the CCCD descriptor write succeeds, not at link-level connection;
     * isConnected and handleConnectTimeout both depend on that meaning.
     */
    private var isConnectedToTarget = false
    
    /**
     * Parsed once at construction from BleProtocol strings; UUID.fromString throws
     * IllegalArgumentException on a malformed value, which would fail the constructor.
     */
    private val SERVICE_UUID = UUID.fromString(BleProtocol.SERVICE_UUID)
    private val CHAR_WRITE_UUID = UUID.fromString(BleProtocol.CHAR_WRITE_UUID)  // 写特征
    private val CHAR_NOTIFY_UUID = UUID.fromString(BleProtocol.CHAR_NOTIFY_UUID) // Notify通知
    // Client Characteristic Configuration Descriptor，用于启用通知
    private val CCCD_UUID = UUID.fromString(BleProtocol.DESCRIPTOR_UUID)          // Notify开关
    
    // 特征引用
    private var writeCharacteristic: BluetoothGattCharacteristic? = null   // 写特征
    /**
     * Both are set in onServicesDiscovered and nulled on every teardown; writeData refuses to send
     * while writeCharacteristic is null.
     */
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null  // Notify通知
    
    // 回调
    private var onConnected: (() -> Unit)? = null
    /**
     * These callbacks are replaced by each connect call but not cleared on teardown, which is how
     * disconnect can still invoke onDisconnected after nulling the session.
     */
    private var onDisconnected: (() -> Unit)? = null
    private var onBindResponse: ((BindResponse) -> Unit)? = null
    private var onDataReceived: ((String) -> Unit)? = null
    
    /**
     * MTU协商超时：
     * - onMtuChanged回调时移除本Runnable；
     * - 超时后先重试1次requestMtu(512)，仍超时则回退MTU=23并放行服务发现。
     */
    private val mtuTimeoutRunnable = Runnable {
        handleMtuTimeout()
    }
    
    /**
     * Example: no onMtuChanged within 5 s, so mtuRetryCount 0 < 1 becomes 1, MTU 512 is requested
     * again and the timer rearmed; a second timeout finds 1 not < 1 and falls through to discovery
     * with MTU 23.
     */
    private fun handleMtuTimeout() {
        val gatt = bluetoothGatt
        if (gatt != null && mtuRetryCount < MTU_MAX_RETRY) {
            // 重试阶段：再次requestMtu(512)
            mtuRetryCount += 1
            Log.w(TAG, "MTU协商超时(5秒)，第${mtuRetryCount}次重试 requestMtu(512)")
            gatt.requestMtu(512)
            mainHandler.postDelayed(mtuTimeoutRunnable, 5000L)
            return
        }
        // onMtuChanged arrives on a GATT callback thread while this runs on the main looper, so
        // the compareAndSet lets only one of them start discovery.
        if (serviceDiscoveryStarted.compareAndSet(false, true)) {
            negotiatedMtu = 23
            Log.w(TAG, "MTU协商最终超时(已重试${mtuRetryCount}次)，回退MTU=23走分包，继续发现服务")
            // If the session was already cleared, gatt is null and nothing is discovered; the flag
            // stays set until the next STATE_CONNECTED resets it.
            gatt?.discoverServices()
        }
    }

    /**
     * Covers the whole initialization chain: link connection, MTU negotiation (up to two 5 s
     * waits), service discovery and the CCCD write.
     */
    private val CONNECT_TIMEOUT_MS = 12_000L
    private val connectTimeoutRunnable = Runnable {
        handleConnectTimeout()
    }

    /**
     * 连接超时：
     * - 若在 CONNECT_TIMEOUT_MS 内未完成 GATT 初始化，强制 disconnect+close；
     * - Notify Descriptor 写入成功（onDescriptorWrite）时会调用 removeCallbacks 取消本 Runnable。
     */
    private fun handleConnectTimeout() {
        // Covers a runnable that was already running when onDescriptorWrite removed it, so a
        // finished session is not torn down.
        if (isConnectedToTarget) {
            Log.d(TAG, "连接超时回调触发但已连接成功，忽略")
            return
        }
        Log.w(TAG, "连接超时(${CONNECT_TIMEOUT_MS} ms 内未完成 GATT 初始化): device=${connectedDevice?.address} deviceId=$targetDeviceId，强制 disconnect+close")
        // disconnect fires onDisconnected when a GATT instance is still held, so the caller learns
        // of the timeout.
        disconnect()
    }

    /**
     * GATT回调
     */
    private val gattCallback = object : BluetoothGattCallback() {
        
        /**
         * 连接状态变化
         */
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Intermediate states such as connecting or disconnecting are ignored.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.d(TAG, "已连接到GATT服务器: ${gatt.device.address}, SDK=${Build.VERSION.SDK_INT}")
                    // 新连接周期：重置MTU协商幂等标记
                    serviceDiscoveryStarted.set(false)
                    // The discovery flag and retry count are reset for each new link, because a
                    // previous cycle can leave the flag true, which would block discoverServices
                    // for good.
                    mtuRetryCount = 0
                    // 先协商MTU，再发现服务
                    Log.d(TAG, "请求MTU=512 (SDK=${Build.VERSION.SDK_INT}, 强制协商)")
                    // Discovery is deferred until onMtuChanged or the MTU timeout, so packet
                    // sizing is settled before any write.
                    gatt.requestMtu(512)
                    // 启动MTU协商超时判定
                    mainHandler.postDelayed(mtuTimeoutRunnable, 5000L)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    Log.d(TAG, "已断开GATT连接: ${gatt.device.address}, status=$status")
                    // 判断回调对应的gatt实例是否为当前会话
                    val isCurrent = gatt === bluetoothGatt
                    // 关闭GATT连接，释放BLE底层句柄
                    try {
                        // Called for current and stale instances alike so each native handle is
                        // released; failures are swallowed.
                        gatt.close()
                    } catch (e: Throwable) {}

                    // A stale instance is one that connect has already replaced, or that
                    // disconnect has closed and nulled; acting on its late callback would wipe the
                    // new session or fire onDisconnected a second time.
                    if (!isCurrent) {
                        // 旧 gatt 实例的回调，忽略本次状态同步，避免误清新会话
                        Log.w(TAG, "STATE_DISCONNECTED 来自旧 gatt 实例，已忽略状态同步")
                        return
                    }

                    // Cancelling both timers keeps handleMtuTimeout and handleConnectTimeout from
                    // running after the session is gone.
                    mainHandler.removeCallbacks(mtuTimeoutRunnable)
                    mainHandler.removeCallbacks(connectTimeoutRunnable)
                    isConnectedToTarget = false
                    // 抛弃队列中所有未写入的数据
                    pendingWritePackets.clear()
                    isWritingPacket = false
                    bluetoothGatt = null
                    writeCharacteristic = null
                    notifyCharacteristic = null
                    packetAssembler.reset()
                    // Reached for a drop of the current session; teardown via disconnect nulls
                    // bluetoothGatt first, so its callback takes the stale branch above instead.
                    onDisconnected?.invoke()
                }
            }
        }
        
        /**
         * MTU协商完成
         */
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // 收到回调即取消超时判定
            mainHandler.removeCallbacks(mtuTimeoutRunnable)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The MTU includes the 3-byte ATT header, e.g. 512 leaves 509 bytes of payload;
                // writeData passes this value to splitData.
                negotiatedMtu = mtu
                Log.d(TAG, "MTU协商成功: $mtu 字节 (有效负载=${mtu-3}字节)")
            } else {
                // 协商失败，回退MTU=23
                negotiatedMtu = 23
                Log.w(TAG, "MTU协商失败(status=$status)，回退MTU=23走分包")
            }

            // 协商MTU后请求高优先级连接参数，异常时忽略
            try {
                // The returned boolean is only logged; the outcome does not affect the flow.
                val requested = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                Log.d(TAG, "requestConnectionPriority(HIGH)=$requested")
            } catch (e: Exception) {
                Log.w(TAG, "requestConnectionPriority 异常，忽略: ${e.message}")
            }

            // 无论成功/失败，均放行服务发现(用原子标志保证只发现一次)
            if (serviceDiscoveryStarted.compareAndSet(false, true)) {
                // Skipped if handleMtuTimeout already started discovery; a late onMtuChanged after
                // that fallback still updates negotiatedMtu, which later writeData calls use.
                gatt.discoverServices()
            }
        }
        
        /**
         * 服务发现完成
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "服务发现成功")
                
                // 获取服务
                val targetService = gatt.getService(SERVICE_UUID)
                // Each missing piece aborts through disconnect, which also fires onDisconnected.
                if (targetService == null) {
                    Log.e(TAG, "未找到目标服务")
                    disconnect()
                    return
                }
                
                // 获取写特征
                writeCharacteristic = targetService.getCharacteristic(CHAR_WRITE_UUID)
                if (writeCharacteristic == null) {
                    Log.e(TAG, "未找到写特征")
                    disconnect()
                    return
                }
                
                // 获取Notify特征
                notifyCharacteristic = targetService.getCharacteristic(CHAR_NOTIFY_UUID)
                if (notifyCharacteristic == null) {
                    Log.e(TAG, "未找到通知特征")
                    disconnect()
                    return
                }
                
                // 第一步：本地端启用通知
                gatt.setCharacteristicNotification(notifyCharacteristic, true)
                
                // 第二步：远程端启用通知（写CCCD）
                val descriptor = notifyCharacteristic?.getDescriptor(CCCD_UUID)
                // Both steps are needed: setCharacteristicNotification only enables local
                // delivery, while the peripheral sends notifications only after its CCCD is
                // written.
                if (descriptor != null) {
                    // From API 33 writeDescriptor takes the value and returns a status code; older
                    // levels set the value on the descriptor and call the boolean overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // API 33+ 使用新API
                        val code = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        // A rejected write is only logged; without a started write no
                        // onDescriptorWrite follows, so the 12 s connect timeout tears the session
                        // down.
                        if (code != BluetoothGatt.GATT_SUCCESS) {
                            Log.e(TAG, "writeDescriptor(新API)失败，code=$code")
                        }
                    } else {
                        // API 32及以下使用旧API
                        @Suppress("DEPRECATION")
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        @Suppress("DEPRECATION")
                        gatt.writeDescriptor(descriptor)
                    }
                } else {
                    // Without the descriptor isConnectedToTarget never turns true, and the connect
                    // timeout cleans up.
                    Log.e(TAG, "未找到 CCCD descriptor")
                }
                
                // Initialization finishes in onDescriptorWrite.
                Log.d(TAG, "服务发现完成，等待 Descriptor 写入完成...")
            } else {
                Log.e(TAG, "服务发现失败: $status")
                disconnect()
            }
        }
        
        /**
         * Descriptor写入完成（Notify开启完成）
         */
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Writes to any other descriptor are ignored.
            if (descriptor.uuid == CCCD_UUID) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "Notify Descriptor写入成功，GATT初始化完成，可以开始通信")
                    // The timer is cancelled before the flag is set; handleConnectTimeout also
                    // checks the flag for a runnable already running.
                    mainHandler.removeCallbacks(connectTimeoutRunnable)
                    isConnectedToTarget = true
                    onConnected?.invoke()
                } else {
                    Log.e(TAG, "Notify Descriptor写入失败: status=$status")
                    disconnect()
                }
            }
        }
        
        /**
         * 特征值变化（接收Notify数据，API 33+ 签名）
         */
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // On API 33+ Android delivers notifications here with the value passed in, rather than
            // read from the characteristic.
            if (characteristic.uuid == CHAR_NOTIFY_UUID) {
                handleNotifyBytes(value)
            }
        }

        /** 旧API回调，仅在API 33以下处理，避免重复处理 */
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // The early return stops a packet from being handled twice if both overloads are
            // invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return
            if (characteristic.uuid == CHAR_NOTIFY_UUID) {
                // A null value is dropped without feeding the assembler.
                val value = characteristic.value ?: return
                handleNotifyBytes(value)
            }
        }

        /** Notify接收公共校验+分包缓冲 */
        private fun handleNotifyBytes(rawBytes: ByteArray) {
            // 校验包格式，丢弃非协议数据
            if (!BleDataSplitter.isProtocolPacket(rawBytes)) {
                Log.e(TAG, "收到非协议格式数据，丢弃: ${rawBytes.size}字节")
                return
            }
            // addPacket returns null until the final packet of a message arrives, so one
            // notification may produce nothing.
            val assembled = packetAssembler.addPacket(rawBytes)
            if (assembled != null) {
                Log.d(TAG, "数据接收完成: type=0x${String.format("%02X", assembled.type)}, ${assembled.data.length}字符")
                processNotifyData(assembled)
            }
        }

        /** 处理Notify接收到的数据 */
        private fun processNotifyData(assembled: BleDataSplitter.AssembledData) {
            try {
                // A bind response goes only to onBindResponse; WiFi results and lists are parsed
                // just for logging and the raw string is forwarded; any parse exception lands in
                // the catch, which still forwards the raw data.
                when (assembled.type) {
                    BleDataSplitter.TYPE_BIND_RESPONSE -> {
                        // 绑定响应
                        val response = gson.fromJson(assembled.data, BindResponse::class.java)
                        onBindResponse?.invoke(response)
                    }
                    BleDataSplitter.TYPE_WIFI_RESULT -> {
                        // WiFi连接结果
                        val result = gson.fromJson(assembled.data, WifiConnectResult::class.java)
                        Log.d(TAG, "收到WiFi连接结果: ${result.message}")
                        onDataReceived?.invoke(assembled.data)
                    }
                    BleDataSplitter.TYPE_WIFI_LIST_RESPONSE -> {
                        // WiFi列表响应
                        val response = gson.fromJson(assembled.data, WifiListResponse::class.java)
                        Log.d(TAG, "收到WiFi列表: ${response.wifiList.size} 个")
                        onDataReceived?.invoke(assembled.data)
                    }
                    else -> {
                        Log.d(TAG, "收到其他类型数据: type=0x${String.format("%02X", assembled.type)}")
                        // ACKs are only sent for types not matched above.
                        replyAckIfRequested(assembled.data) // 含_ackId则回写ACK
                        onDataReceived?.invoke(assembled.data)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析通知数据失败", e)
                onDataReceived?.invoke(assembled.data)
            }
        }

        /**
         * 若收到的业务数据JSON里带_ackId，通过sendData回写ACK。
         */
        private fun replyAckIfRequested(jsonString: String) {
            try {
                // optString returns "" when the key is absent, and non-object JSON makes the
                // constructor throw, which is swallowed, so either way no ACK goes out. For ackId
                // "abc" the reply is {"type":"_ack","data":{"ackId":"abc"}}.
                val ackId = JSONObject(jsonString).optString("_ackId", "")
                if (ackId.isEmpty()) return
                val ackJson = JSONObject()
                    .put("type", "_ack")
                    .put("data", JSONObject().put("ackId", ackId))
                    .toString()
                Log.d(TAG, "回写 ACK: id=$ackId")
                // Goes through writeData as TYPE_DATA, so the ACK queues behind any packets
                // already pending.
                sendData(ackJson)
            } catch (e: Exception) {}
        }
        
        /**
         * Characteristic写入完成
         */
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Each success starts the next packet, so one write is in flight at a time until the
            // queue is empty.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "分包写入成功, 队列剩余: ${pendingWritePackets.size}")
                writeNextPacket() // 写下一个分包
            } else {
                // On failure the rest of the current message and any later queued messages are
                // dropped, so a partial message is never resumed.
                Log.e(TAG, "分包写入失败: $status, 清空写队列")
                pendingWritePackets.clear()
                isWritingPacket = false
            }
        }
    }
    
    /**
     * 连接设备
     * 已存在旧会话时先释放再连接目标设备
     */
    fun connect(
        device: BluetoothDevice,
        deviceId: String,
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        onBindResponse: (BindResponse) -> Unit,
        onDataReceived: (String) -> Unit
    ) {
        // A repeat call replaces the existing session rather than failing.
        if (bluetoothGatt != null) {
            Log.w(TAG, "connect() 重入：旧会话 device=${connectedDevice?.address} deviceId=$targetDeviceId connected=$isConnectedToTarget 将被释放并替换为 ${device.address}/$deviceId")
        }

        // 释放旧GATT，抛弃旧会话的写队列与分包缓冲
        val oldGatt = bluetoothGatt
        if (oldGatt != null) {
            try { oldGatt.disconnect() } catch (e: Throwable) {}
            try { oldGatt.close() } catch (e: Throwable) {}
        }
        bluetoothGatt = null
        writeCharacteristic = null
        notifyCharacteristic = null
        pendingWritePackets.clear()
        isWritingPacket = false
        isConnectedToTarget = false
        packetAssembler.reset()
        // Clearing all session state before the new connectGatt means callbacks from the old
        // instance find bluetoothGatt changed and are treated as stale.
        mainHandler.removeCallbacks(connectTimeoutRunnable)

        this.connectedDevice = device
        this.targetDeviceId = deviceId
        this.onConnected = onConnected
        this.onDisconnected = onDisconnected
        this.onBindResponse = onBindResponse
        this.onDataReceived = onDataReceived

        try {
            // autoConnect false makes a direct connection attempt; GATT events then arrive through
            // gattCallback.
            bluetoothGatt = device.connectGatt(context, false, gattCallback)
            Log.d(TAG, "开始连接设备: ${device.address}, deviceId: $deviceId")
            mainHandler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS)
        } catch (e: Exception) {
            Log.e(TAG, "连接设备失败", e)
            isConnectedToTarget = false
            // The onDisconnected parameter is called directly when connectGatt throws.
            onDisconnected()
        }
    }
    
    /**
     * 断开连接
     */
    fun disconnect() {
        try {
            mainHandler.removeCallbacks(mtuTimeoutRunnable)
            mainHandler.removeCallbacks(connectTimeoutRunnable)

            // 抛弃所有待写入的数据
            pendingWritePackets.clear()
            isWritingPacket = false

            // Computed before the state is cleared, so a second disconnect, or one with nothing
            // open, does not fire onDisconnected.
            val shouldNotify = isConnectedToTarget || bluetoothGatt != null

            // State is cleared here rather than waiting for STATE_DISCONNECTED, since the instance
            // is closed right away.
            bluetoothGatt?.disconnect()
            bluetoothGatt?.close()
            bluetoothGatt = null
            writeCharacteristic = null
            notifyCharacteristic = null
            connectedDevice = null
            targetDeviceId = null
            isConnectedToTarget = false
            packetAssembler.reset()
            Log.d(TAG, "断开连接")

            if (shouldNotify) {
                onDisconnected?.invoke()
            }
        } catch (e: Exception) {
            Log.e(TAG, "断开连接失败", e)
        }
    }
    
    /**
     * 发送绑定请求
     */
    fun sendBindRequest(clientDeviceId: String, bindToken: String, isReconnect: Boolean = false) {
        // Arguments are positional: token, current time in milliseconds, client device id,
        // reconnect flag.
        val request = BindRequest(
            bindToken,
            System.currentTimeMillis(),
            clientDeviceId,
            isReconnect
        )
        val json = gson.toJson(request)
        writeData(json, BleDataSplitter.TYPE_BIND_REQUEST)
        Log.d(TAG, "发送绑定请求: clientDeviceId=$clientDeviceId, isReconnect=$isReconnect")
    }
    
    /**
     * 发送WiFi配置
     */
    fun sendWifiConfig(wifiConfig: WifiConfig) {
        val json = wifiConfig.toJson()
        writeData(json, BleDataSplitter.TYPE_WIFI_CONFIG)
        Log.d(TAG, "发送WiFi配置: ssid=${wifiConfig.ssid}")
    }
    
    /**
     * 发送WiFi列表请求
     */
    fun sendWifiListRequest() {
        // The body is an empty JSON object; the type byte alone marks the request.
        writeData("{}", BleDataSplitter.TYPE_WIFI_LIST_REQUEST)
        Log.d(TAG, "发送WiFi列表请求")
    }
    
    /**
     * 发送数据
     */
    fun sendData(data: String) {
        writeData(data, BleDataSplitter.TYPE_DATA)
        Log.d(TAG, "发送数据: $data")
    }
    
    /**
     * 写入数据到设备（使用Write接口）
     * 按协商后的MTU分包入队，逐包写入，每包在onCharacteristicWrite回调成功后写下一包。
     */
    @Synchronized
    private fun writeData(data: String, type: Byte) {
        // Sends before discovery are dropped with a log; writeCharacteristic is set during
        // discovery, so writes can go out before isConnectedToTarget is true.
        if (writeCharacteristic == null) {
            Log.e(TAG, "写特征未初始化")
            return
        }
        if (bluetoothGatt == null) {
            Log.e(TAG, "GATT连接已断开")
            return
        }
        try {
            // 使用协商后的MTU动态分包
            val packets = BleDataSplitter.splitData(data, negotiatedMtu, type)
            Log.d(TAG, "写入数据: 分为${packets.size}包, type=0x${String.format("%02X", type)}, MTU=$negotiatedMtu")
            // 分包全部塞入队列
            packets.forEach { pendingWritePackets.add(it) }
            // 从第一个包开始写，后续每个包在onCharacteristicWrite中继续写
            if (!isWritingPacket) {
                // writeData and writeNextPacket synchronize on the same instance, so this check
                // and start cannot interleave with the callback's call to writeNextPacket.
                writeNextPacket()
            }
        } catch (e: Exception) {
            Log.e(TAG, "写入数据异常", e)
        }
    }
    
    /**
     * 写入下一个分包
     */
    @Synchronized
    private fun writeNextPacket() {
        // poll removes the head, so each packet is attempted at most once.
        val packet = pendingWritePackets.poll()
        if (packet == null) {
            // 队列空，发送完成
            isWritingPacket = false
            return
        }
        // 队列非空才发包：标记正在写入，避免并发重入
        isWritingPacket = true
        val characteristic = writeCharacteristic ?: return
        val gatt = bluetoothGatt ?: return
        try {
            // 使用WRITE_TYPE_DEFAULT(带响应写入)；API 33+走新API，以下走旧API
            var sent: Boolean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val code = gatt.writeCharacteristic(characteristic, packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                // A success code means the write was queued; the result arrives later in
                // onCharacteristicWrite.
                sent = code == BluetoothGatt.GATT_SUCCESS
                if (!sent) Log.e(TAG, "writeCharacteristic(新API)失败，code=$code")
            } else {
                @Suppress("DEPRECATION")
                characteristic.value = packet
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                sent = gatt.writeCharacteristic(characteristic)
            }
            // A rejected write produces no onCharacteristicWrite, so the chain would stall;
            // clearing the queue and flag lets the next writeData start fresh.
            if (!sent) {
                Log.e(TAG, "writeCharacteristic返回false，清空写队列")
                pendingWritePackets.clear()
                isWritingPacket = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "写入分包异常", e)
            pendingWritePackets.clear()
            isWritingPacket = false
        }
    }
    
    /**
     * 是否已连接到目标设备
     */
    fun isConnected(): Boolean {
        // All three must hold; a link that is up but still initializing reports false.
        return isConnectedToTarget && bluetoothGatt != null && connectedDevice != null
    }
    
    /**
     * 获取已连接设备信息
     */
    fun getConnectedDeviceInfo(): Map<String, String>? {
        // Missing address or id become "" and a missing name becomes "Unknown"; null is returned
        // while not connected.
        return if (isConnected()) {
            mapOf(
                "deviceAddress" to (connectedDevice?.address ?: ""),
                "deviceId" to (targetDeviceId ?: ""),
                "deviceName" to (connectedDevice?.name ?: "Unknown")
            )
        } else {
            null
        }
    }
}
