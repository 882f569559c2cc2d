package com.lorrizo.tomobox.data

/**
 * price is kept as text, so it must be parsed before any arithmetic or comparison.
 */
data class PurchaseInfoListItem(
    var price: String = "",
    var productId: String = "",
    var currencySymbol: String = "",
    var currencyCode: String = "",
)

/** The price of one product, as PriceInfoResponse lists them. */
typealias PriceInfo = PurchaseInfoListItem
