/*
 * Describes a product by id, kind and name, with Play Billing's one-time offer details and
 * subscription offer list; either offer part may be null.
 */
package com.evlaLin.mediation.sdk.models

import com.android.billingclient.api.ProductDetails
import com.evlaLin.mediation.sdk.enums.SkuProductType

data class ProductInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val name: String,
    val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>?,
)
