package app.network

import app.ads.GameSdk

fun purchaseAckCallback(requestCode: Int, orderId: String) {
        val app = GameSdk.application
        GameSdk.sdkListener?.onAckPurchaseCallBack(false, orderId)
    }
