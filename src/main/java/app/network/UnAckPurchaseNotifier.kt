package app.network

import app.ads.GameSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean

class UnAckPurchaseNotifier(
    private val purchases: List<UnAckOrderBean>
) {
    suspend fun notify() {
        val application = GameSdk.AdSdkManager.application
        val listener: EvlaLinSdkListener? = GameSdk.AdSdkManager.sdkListener
        listener?.onUnAckPurchaseListFetched(purchases)
    }
}
