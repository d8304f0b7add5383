/*
 * Forwards reward video callbacks to AdSdkManager.sdkListener, mapping error to show-fail, event
 * to show, and status to close with the rewarded flag.
 */
package app.ads

import ad.report.AdListener2
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardVideoForwarder : AdListener2 {
    override fun onAdError(placementId: String, code: AdErrorCode) {
        // Each callback schedules the loading dismissal before forwarding, even when no listener
        // is set.
        AdSdkManager.scheduleDismissLoading()
        AdSdkManager.sdkListener?.onRewardVideoShowFail(placementId, code)
    }

    override fun onAdEvent(placementId: String) {
        AdSdkManager.scheduleDismissLoading()
        AdSdkManager.sdkListener?.onRewardVideoShow(placementId)
    }

    override fun onAdStatus(placementId: String, rewarded: Boolean) {
        AdSdkManager.scheduleDismissLoading()
        AdSdkManager.sdkListener?.onRewardVideoClose(placementId, rewarded)
    }
}
