/*
 * Pairs productID with budOrderID: PurchaseCoinsCompleted's fields without transactionID.
 */
package com.lorrizo.tomobox.data

data class PurchaseCoinsInfo(
    var productID: String = "",
    var budOrderID: String = "",
)
