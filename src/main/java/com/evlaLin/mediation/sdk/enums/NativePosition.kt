/*
 * Screen position passed with a native ad show: Bottom or TOP.
 */
package com.evlaLin.mediation.sdk.enums

enum class NativePosition {
    Bottom, TOP
}
