/*
 * Single flag saying whether WeChat login is offered, which is true by default.
 */
package com.lorrizo.tomobox.data

data class LoginMethods(var wechat: Boolean = true)
