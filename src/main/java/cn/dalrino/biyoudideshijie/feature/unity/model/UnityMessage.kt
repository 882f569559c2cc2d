/*
 * Carries a function name and data string with an integer success flag.
 */
package cn.dalrino.biyoudideshijie.feature.unity.model

data class UnityMessage(
    var funcName: String = "",
    var data: String = "",
    var isSuccess: Int = 1  // 1=成功, 0=失败
)
