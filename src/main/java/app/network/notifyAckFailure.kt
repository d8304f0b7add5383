/*
 * Reports a failed acknowledge and its message to the SDK listener, if one is set.
 */
package app.network

import app.ads.AdSdkManager

fun notifyAckFailure(requestCode: Int, message: String) {
        AdSdkManager.sdkListener?.onAckPurchaseCallBack(false, message)
    }
