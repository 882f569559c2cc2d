package com.lorrizo.tomobox.data

/**
 * 获取商品信息
 */
data class GetPurchaseInfoResponse(
    var products: List<PurchaseInfoListItem?>? = null
)
