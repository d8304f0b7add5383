/*
 * One purchase: product id and kind, a nullable ProductInfo, and the order id, token, raw JSON,
 * signature and quantity.
 */
package com.evlaLin.mediation.sdk.models

import com.evlaLin.mediation.sdk.enums.SkuProductType

data class PurchaseInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val productInfo: ProductInfo?,
    val orderId: String,
    val purchaseToken: String,
    val originalJson: String,
    val signature: String,
    val quantity: Int,
)
