package com.lorrizo.tomobox.data

/**
 * playerPurchase request: the base plan to subscribe to and the device id sent as the account id.
 */
data class PlayerPurchaseReq(
    var vipId: String = "",
    var deviceId: String = "",
)
