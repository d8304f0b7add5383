package app.network

import app.ads.AdSdkManager

fun notifyAckFailure(requestCode: Int, message: String) {
        val app = AdSdkManager.application
        AdSdkManager.sdkListener?.onAckPurchaseCallBack(false, message)
    }
