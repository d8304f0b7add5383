package com.evlaLin.mediation.sdk.enums

/** Ad kinds that can be removed (EvlaLinSdk.isRemoveAd / setRemoveAd); ALL stands for every kind. */
enum class AdBanType {
    ALL, REWARD, INSERT, SPLASH, NATIVE, BANNER;

    /** Part of the storage key of the removed flag. */
    val adType: String get() = name.lowercase()

    val adTypeName: String get() = name
}
