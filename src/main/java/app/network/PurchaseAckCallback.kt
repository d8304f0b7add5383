package app.network

import app.ads.AdSdkManager

fun purchaseAckCallback(requestCode: Int, orderId: String) {
        val app = AdSdkManager.application
        AdSdkManager.sdkListener?.onAckPurchaseCallBack(false, orderId)
    }
