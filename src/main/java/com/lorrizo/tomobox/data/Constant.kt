package com.lorrizo.tomobox.data

/**
 * 常量
 */
object Constant {

    /**
     * 服务器 BASE URL
     */
    const val BASE_URL = "https://api.sample-service.example"
}
