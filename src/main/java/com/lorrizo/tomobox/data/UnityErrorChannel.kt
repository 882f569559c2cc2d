package com.lorrizo.tomobox.data

/**
 * App -> Unity 错误回传通道常量。
 */
object UnityErrorChannel {
    /**
     * Sent as the target function name when reporting errors to Unity.
     */
    const val FUNC_NAME = "notifyErrorCode"
}
