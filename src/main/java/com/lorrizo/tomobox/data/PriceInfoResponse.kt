/*
 * Carries an integer resultType and a nullable list of product prices.
 */
package com.lorrizo.tomobox.data

data class PriceInfoResponse(
    var resultType: Int = 0,
    var priceInfos: List<PriceInfo>? = null,
)
