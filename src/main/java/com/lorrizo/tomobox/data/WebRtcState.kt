package com.lorrizo.tomobox.data

/**
 * WebRTC 连接状态变化事件。
 */
data class WebRtcState(var newState: Int = 0)
