/*
 * Kind carried by ProductInfo and PurchaseInfo: consumable, non-consumable or subscription.
 */
package com.evlaLin.mediation.sdk.enums

enum class SkuProductType {
    CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
}
