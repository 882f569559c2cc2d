/*
 * Immutable purchase record of four string identifiers, each defaulting to empty.
 */
package com.lorrizo.tomobox.data

data class IapOrder(
    val channelOrderId: String = "",
    val purchaseToken: String = "",
    val productId: String = "",
    val budOrderId: String = ""
)
