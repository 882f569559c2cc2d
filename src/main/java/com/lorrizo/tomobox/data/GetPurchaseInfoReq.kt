/*
 * Request carrying the list of product ids whose purchase info is wanted.
 */
package com.lorrizo.tomobox.data

data class GetPurchaseInfoReq(
    var vipIds: List<String?>? = null // 商品id列表
)
