package com.lorrizo.tomobox.data

/**
 * The rules of the native text input Unity opens with showKeyboard.
 */
data class UgcShowKeyBoardBean(
    /** 最大长度，0 为不限 */
    var maxLength: Int = 0,
    /** 超长提示 */
    var lengthTips: String = "",
    /** 0 发送输入内容，其它值发送空串 */
    var textSecurity: Int = 0,
    /** 1 过滤表情 */
    var isFilterEmoji: Int = 0,
    var defaultText: String = "",
    /** EditorInfo 的 IME action，2 到 7 */
    var returnKeyType: Int = 0,
    /** 0 多行，1 数字，2 单行带回车动作 */
    var inputMode: Int = 0,
    /** 1 密码 */
    var inputFlag: Int = 0,
    /** 1 只通知 Unity 弹出自己的键盘 */
    var type: Int = 0
)
