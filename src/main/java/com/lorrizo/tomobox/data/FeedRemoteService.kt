package com.lorrizo.tomobox.data

/**
 * 喂食远程服务
 */
interface FeedRemoteService
