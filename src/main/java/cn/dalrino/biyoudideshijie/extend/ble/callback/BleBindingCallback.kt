package cn.dalrino.biyoudideshijie.extend.ble.callback

/**
 * 蓝牙绑定回调接口
 * 用于通知绑定结果和连接状态变化
 */
interface BleBindingCallback {
    /**
     * 绑定成功
     * @param deviceId 设备ID
     * @param clientDeviceId 客户端设备ID
     */
    fun onBindSuccess(deviceId: String, clientDeviceId: String)
    
    /**
     * 绑定失败
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    fun onBindFailed(errorCode: Int, errorMessage: String)
    
    /**
     * 连接状态变化
     * @param deviceAddress 设备地址
     * @param isConnected 是否已连接
     * @param abnormalDisconnect 是否异常断开（仅当 isConnected=false 有效）
     */
    fun onConnectionStateChanged(deviceAddress: String, isConnected: Boolean, abnormalDisconnect: Boolean = false)
}
