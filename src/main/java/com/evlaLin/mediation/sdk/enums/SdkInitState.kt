package com.evlaLin.mediation.sdk.enums

/** State of the ad mediation start-up. */
enum class SdkInitState {
    NONE, FAIL, SUCCESS
}
