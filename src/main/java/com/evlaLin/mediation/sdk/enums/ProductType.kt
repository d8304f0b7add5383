/*
 * Product kind that purchaseProduct hands to its result callback: INAPP, SUBS or COMBINED.
 */
package com.evlaLin.mediation.sdk.enums

enum class ProductType {
    INAPP, SUBS, COMBINED
}
