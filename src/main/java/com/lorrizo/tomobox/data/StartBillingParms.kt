/*
 * Groups product, base plan, recharge and order IDs as one mutable value.
 */
package com.lorrizo.tomobox.data

data class StartBillingParms(
    var productId: String = "",
    var basePlanId: String = "",
    var rechargeId: Int = 0,
    var cpOrderId: String = ""
)
