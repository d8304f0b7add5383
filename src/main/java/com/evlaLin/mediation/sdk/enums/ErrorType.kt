package com.evlaLin.mediation.sdk.enums

/** Kind of a billing failure; its name is what the host receives as the error type. */
enum class ErrorType {
    CLIENT_NOT_READY, CONSUME_ERROR, BILLING_ERROR, PLATFORM_ERROR
}
