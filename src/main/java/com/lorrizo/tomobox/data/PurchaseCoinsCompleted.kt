/*
 * Groups productID, budOrderID and transactionID as mutable strings in one record.
 */
package com.lorrizo.tomobox.data

data class PurchaseCoinsCompleted(
    var productID: String = "",
    var budOrderID: String = "",
    var transactionID: String = ""
)
