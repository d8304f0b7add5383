/*
 * Single-method callback that passes one value of type T to its receiver.
 */
package com.evlaLin.mediation.sdk.bean

interface WCallback<T> {
    fun onCall(param: T)
}
