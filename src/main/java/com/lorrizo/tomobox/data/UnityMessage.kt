package com.lorrizo.tomobox.data

/**
 * Unity 与 App 之间消息的统一载体格式。
 *
 * - [funcName]：目标函数名
 * - [data]：载荷
 * - [isSuccess]：1=成功 0=失败。未携带时默认成功
 */
data class UnityMessage(
    var funcName: String = "",
    var data: String = "",
    var isSuccess: Int = 1,
)
