/*
 * Mutable VIP status record; every field has a default, flags are Int, times are Long.
 */
package com.lorrizo.tomobox.data

data class GetVIPInfoResponse(
    var hasFreeVipChance: Int = 0,
    var isVip: Int = 0,
    var isRenewable: Int = 0,
    var expireTime: Long = 0,
    var originalPurchaseTime: Long = 0,
    var productId: String = "",
    var signdDate: Long = 0,
    var freeTrialPreiod: Int = 0
)
