package com.evlaLin.mediation.sdk.enums

/** Kind of a billing failure; its name is what the host receives as the error type. */
enum class ErrorType {
    CLIENT_NOT_READY, CONSUME_ERROR, BILLING_ERROR, PLATFORM_ERROR,
    // the failures that BillingCode names, reported by billing.BillingBuilder
    CLIENT_DISCONNECTED, PRODUCT_NOT_EXIST, USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE,
    DEVELOPER_ERROR, ERROR, ITEM_ALREADY_OWNED, NETWORK_ERROR, FEATURE_NOT_SUPPORTED
}
