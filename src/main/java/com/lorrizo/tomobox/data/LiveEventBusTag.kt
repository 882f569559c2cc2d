/*
 * Gathers the string keys used to publish and subscribe to app-wide events, covering media
 * picking, logins, orders, payments, photo loading and exchange with Unity.
 */
package com.lorrizo.tomobox.data

/**
 * Every value matches its constant's name, so keys stay distinct only while names do; const makes
 * each one a compile-time string.
 */
object LiveEventBusTag {
    const val MEDIA_PICKER_RESULT = "MEDIA_PICKER_RESULT"
    const val TRANSPORT_PHOTOINFOS = "TRANSPORT_PHOTOINFOS"
    const val DOUYIN_LOGIN_SUCCESS = "DOUYIN_LOGIN_SUCCESS"
    const val WECHAT_LOGIN_SUCCESS = "WECHAT_LOGIN_SUCCESS"
    const val CANCEL_LOGIN = "CANCEL_LOGIN"
    const val CHECK_ORDER_SUCCESS = "CHECK_ORDER_SUCCESS"
    const val FORCE_LOGOUT = "FORCE_LOGOUT"
    const val PHOTOREVIEW_RESPONSE = "PHOTOREVIEW_RESPONSE"
    const val PAY_STATUS = "PAY_STATUS"
    const val ERROR_PAY = "ERROR_PAY"
    const val SELECT_PHOTO = "SELECT_PHOTO"
    const val START_LOAD_PHOTOINFOS = "START_LOAD_PHOTOINFOS"
    const val END_LOAD_PHOTOINFOS = "END_LOAD_PHOTOINFOS"
    //Unity
    const val SYSTEM_ALBUM_TO_UNITY = "SYSTEM_ALBUM_TO_UNITY"
    const val CHANGE_IMAGEURL_TO_UNITY = "CHANGE_IMAGEURL_TO_UNITY"
}
