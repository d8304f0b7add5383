package com.evlaLin.mediation.sdk.enums

/** Banner place on screen. The game passes an index into values(), so the order stays. */
enum class BannerPosition {
    Bottom, Top, Bottom_Top
}
