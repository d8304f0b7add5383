/*
 * Turns every purchase held in PurchaseTracker.sessionCache into an UnAckOrderBean of token,
 * product and quantity, logging each product as it goes. It passes the list to the SDK listener,
 * then logs the request id and tag as an error entry. With an empty cache, a set listener still
 * receives an empty list.
 */
package app.network

import billing.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import app.util.Logger2
import app.ads.AdSdkManager

internal fun notifyCachedUnAckPurchases(requestId: Int, tag: String) {
    val unAckPurchases =
        PurchaseTracker.sessionCache.values.toList().map { unAckList ->

            Logger2.debug(
                Logger2.TAG,
                StrDecryptor.StringDecoder.decode("", "") + unAckList.product
            )

            UnAckOrderBean(
                unAckList.purchaseToken,
                unAckList.product,
                unAckList.quantity
            )
        }

    AdSdkManager.sdkListener?.onUnAckPurchaseListFetched(unAckPurchases)

    Logger2.error(
        Logger2.TAG,
        StrDecryptor.StringDecoder.decode("", "") +
                requestId +
                StrDecryptor.StringDecoder.decode("", "") + tag
    )
}
