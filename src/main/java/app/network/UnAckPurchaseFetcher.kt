package app.network

import app.ads.GameSdk
import app.util.LogHub
import billing.PurchaseStore.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean

internal fun unAckPurchaseFetcher(requestId: Int, tag: String) {
    PurchaseTracker.enabled

    val unAckPurchases =
        PurchaseTracker.sessionCache.values.toList().map { unAckList ->

            LogHub.Logger2.debug(
                LogHub.Logger2.TAG,
                StrDecryptor.StringDecoder.decode("", "") + unAckList.product
            )

            UnAckOrderBean(
                unAckList.purchaseToken,
                unAckList.product,
                unAckList.quantity
            )
        }

    GameSdk.AdSdkManager.sdkListener?.onUnAckPurchaseListFetched(unAckPurchases)

    LogHub.Logger2.error(
        LogHub.Logger2.TAG,
        StrDecryptor.StringDecoder.decode("", "") +
                requestId +
                StrDecryptor.StringDecoder.decode("", "") + tag
    )
}
