/*
 * Delivers the merged unacknowledged purchases to AdSdkManager.sdkListener; when no listener is
 * set, the list is dropped without error.
 */
package app.network

import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import app.ads.AdSdkManager

class UnAckPurchaseNotifier(
    private val purchases: List<UnAckOrderBean>
) {
    suspend fun notify() {
        val listener: EvlaLinSdkListener? = AdSdkManager.sdkListener
        listener?.onUnAckPurchaseListFetched(purchases)
    }
}
