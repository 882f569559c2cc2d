/*
 * Splits a string into UTF-8 BLE packets that each carry a 9-byte header (magic, type, big-endian
 * total and big-endian index), and joins them back together on the receiving side. splitData
 * builds the packets in index order. isProtocolPacket checks only the magic. A PacketAssembler
 * keeps payloads keyed by index across calls and returns AssembledData once indices 0 through
 * total-1 are all present. Its state restarts whenever an index-0 packet arrives, so index 0 has
 * to come before the rest of that message.
 */
package cn.dalrino.biyoudideshijie.extend.ble.utils

import android.util.Log

/**
 * BLE 数据分包器
 * 
 * 用于处理 BLE 蓝牙数据的分包发送和接收
 * 
 * 包结构：
 * +----------+----------+-----------+------------+--------+
 * | Magic(4) | Type(1)  | Total(2)  | Index(2)   | Data   |
 * +----------+----------+-----------+------------+--------+
 * 
 * - Magic(4字节): 协议魔数 0xFFAAAA55
 * - Type(1字节): 数据类型（如 Wi-Fi 配置、Wi-Fi 列表等）
 * - Total(2字节): 总包数
 * - Index(2字节): 当前包索引（从 0 开始）
 * - Data: 实际数据内容
 */
object BleDataSplitter {

    private const val TAG = "BleDataSplitter"
    
    // 固定头部大小：Magic(4) + Type(1) + Total(2) + Index(2)
    const val HEADER_SIZE = 9

    // 协议魔数
    private const val MAGIC1_HI: Byte = 0xFF.toByte()
    private const val MAGIC1_LO: Byte = 0xAA.toByte()
    private const val MAGIC2_HI: Byte = 0xAA.toByte()
    private const val MAGIC2_LO: Byte = 0x55.toByte()
    
    // 数据类型定义
    const val TYPE_BIND_REQUEST: Byte = 0x01           // 绑定请求
    const val TYPE_BIND_RESPONSE: Byte = 0x02          // 绑定响应
    const val TYPE_WIFI_CONFIG: Byte = 0x03            // Wi-Fi 配置
    const val TYPE_WIFI_RESULT: Byte = 0x04            // Wi-Fi 结果
    const val TYPE_WIFI_LIST_REQUEST: Byte = 0x05      // Wi-Fi 列表请求
    const val TYPE_WIFI_LIST_RESPONSE: Byte = 0x06     // Wi-Fi 列表响应
    const val TYPE_DATA: Byte = 0x07                   // 通用数据

    /**
     * 将字符串数据分包
     * 
     * @param data 要发送的数据
     * @param mtu 最大传输单元，默认 512 字节
     * @param type 数据类型，默认为 TYPE_DATA
     * @return 分包后的字节数组列表
     */
    fun splitData(data: String, mtu: Int = 512, type: Byte = TYPE_DATA): List<ByteArray> {
        // Splitting works on bytes, so a multi-byte character may straddle two packets; the
        // assembler joins bytes before decoding, which rebuilds it.
        val dataBytes = data.toByteArray(Charsets.UTF_8)
        // 每包预留 12 字节（协议头 9 字节 + 额外 3 字节）
        val maxDataPerPacket = mtu - 12
        
        // With the default mtu of 512, each packet holds up to 500 bytes, and 1200 bytes gives
        // (1200+499)/500 = 3 packets of 500, 500 and 200. An empty string still yields one
        // header-only packet.
        val totalPackets = if (dataBytes.size <= maxDataPerPacket) 1 else {
            (dataBytes.size + maxDataPerPacket - 1) / maxDataPerPacket
        }
        
        Log.d(TAG, "分包: 数据=${dataBytes.size}字节, MTU=$mtu, 有效负载/包=${maxDataPerPacket}字节, 总包数=$totalPackets")

        val packets = mutableListOf<ByteArray>()

        for (seq in 0 until totalPackets) {
            val offset = seq * maxDataPerPacket
            // Only the last packet can be shorter than maxDataPerPacket; it takes whatever bytes
            // remain after offset.
            val dataLen = minOf(maxDataPerPacket, dataBytes.size - offset)

            val packet: ByteArray = ByteArray(HEADER_SIZE + dataLen)
            // Magic: 0xFFAAAA55
            packet[0] = MAGIC1_HI
            packet[1] = MAGIC1_LO
            packet[2] = MAGIC2_HI
            packet[3] = MAGIC2_LO
            // Type
            packet[4] = type
            // Total (2字节)
            packet[5] = (totalPackets shr 8).toByte()
            // toByte keeps the low 8 bits, so counts above 65535 wrap. The assembler also rejects
            // totals above 1024, which is 512,000 payload bytes at the default mtu.
            packet[6] = totalPackets.toByte()
            // Index (2字节)
            packet[7] = (seq shr 8).toByte()
            packet[8] = seq.toByte()
            // Data
            System.arraycopy(dataBytes, offset, packet, HEADER_SIZE, dataLen)

            packets.add(packet)
        }

        return packets
    }

    /**
     * 检查是否是协议包
     * 
     * @param data 要检查的数据
     * @return true 如果是协议包，false 否则
     */
    fun isProtocolPacket(data: ByteArray): Boolean {
        if (data.size < HEADER_SIZE) return false
        return data[0] == MAGIC1_HI && 
               data[1] == MAGIC1_LO && 
               data[2] == MAGIC2_HI && 
               data[3] == MAGIC2_LO
    }

    /**
     * 用于重组分包的类
     */
    class PacketAssembler {
        /**
         * Payloads keyed by index. A repeated index overwrites the earlier entry, so duplicates do
         * not raise the count used for completion.
         */
        private val receivedPackets = mutableMapOf<Int, ByteArray>()
        /**
         * Total announced by the latest index-0 packet. It is zero until one arrives, and totals
         * in later packets are not compared with it.
         */
        private var expectedTotal = 0
        private var currentType: Byte = 0

        /**
         * 添加一个包
         * 
         * @param packet 收到的包
         * @return 如果完整则返回 AssembledData，否则返回 null
         */
        fun addPacket(packet: ByteArray): AssembledData? {
            Log.d(TAG, "addPacket 收到原始数据(${packet.size}字节): ${packet.joinToString(" ") { "%02X".format(it) }}")
            if (packet.size < HEADER_SIZE) {
                Log.e(TAG, "包数据太小(${packet.size}字节)，无效")
                return null
            }

            if (!isProtocolPacket(packet)) {
                Log.e(TAG, "非协议包(magic不匹配)，丢弃: ${packet.joinToString(" ") { "%02X".format(it) }}")
                return null
            }

            val type = packet[4]
            // Masking with 0xFF stops sign extension: bytes 0x01 0x02 decode to 258, but without
            // the mask a 0xFF byte would turn into -1.
            val total = ((packet[5].toInt() and 0xFF) shl 8) or (packet[6].toInt() and 0xFF)
            val seq = ((packet[7].toInt() and 0xFF) shl 8) or (packet[8].toInt() and 0xFF)

            // 防御：total 必须合理（1~1024），seq 必须在 [0, total) 范围内
            if (total <= 0 || total > 1024) {
                Log.e(TAG, "totalPackets非法: $total, 丢弃")
                return null
            }
            if (seq < 0 || seq >= total) {
                Log.e(TAG, "seq越界: seq=$seq, total=$total, 丢弃")
                return null
            }

            // 第一个包，初始化
            if (seq == 0) {
                // Starting a message discards every payload stored so far, including packets of
                // this message that arrived ahead of index 0.
                receivedPackets.clear()
                expectedTotal = total
                currentType = type
            }
            
            val data = ByteArray(packet.size - HEADER_SIZE)
            System.arraycopy(packet, HEADER_SIZE, data, 0, data.size)
            
            receivedPackets[seq] = data
            Log.d(TAG, "收到分包 ${seq + 1}/$expectedTotal, type=0x${"%02X".format(currentType)} (${data.size}字节)")

            // 检查是否全部收到
            if (receivedPackets.size == expectedTotal && expectedTotal > 0) {
                val totalSize = receivedPackets.values.sumOf { it.size }
                val result = ByteArray(totalSize)
                var pos = 0
                for (i in 0 until expectedTotal) {
                    // If any index in range is absent, the call returns null and the stored
                    // payloads stay in place.
                    val part = receivedPackets[i] ?: return null
                    System.arraycopy(part, 0, result, pos, part.size)
                    pos += part.size
                }
                Log.d(TAG, "分包接收完成，type=0x${"%02X".format(currentType)}，总大小: $totalSize 字节")
                // Only the map is cleared; expectedTotal and currentType keep their values until
                // the next index-0 packet or reset.
                receivedPackets.clear()
                return AssembledData(currentType, String(result, Charsets.UTF_8))
            }
            
            return null
        }

        /**
         * 重置组装器状态
         */
        fun reset() {
            receivedPackets.clear()
            expectedTotal = 0
            currentType = 0
        }
    }

    /**
     * 组装后的数据结构
     */
    data class AssembledData(
        val type: Byte,
        val data: String
    )
}
