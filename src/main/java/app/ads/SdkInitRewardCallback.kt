/*
 * Slot callback for reward video: given a slot it binds the placement to a RewardVideoForwarder;
 * given null it derives an error from the SDK init state, notifies the listener, reports to
 * analytics, schedules the loading dismissal and calls AdCache.reloadUnready for the reward type.
 */
package app.ads

import ad.report.AdSlot
import app.util.AnalyticsReporter
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState
import app.ads.AdType as AdPlacement

class SdkInitRewardCallback(private val placementId: String) : (AdSlot?) -> Boolean {
    override fun invoke(slot: AdSlot?): Boolean {
        if (slot != null) {
            slot.bind(placementId, RewardVideoForwarder())
        } else {
            // Same mapping as the splash failure path: SUCCESS gives 10000003, NONE gives
            // 10000017, and FAIL gives a new 10000018 error whose template is formatted with
            // initFailReason.
            val errorCode = when (AdController.initState) {
                SdkInitState.SUCCESS ->
                    AdErrorCode.fromCode(10000003)
                SdkInitState.NONE ->
                    AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    val template = AdErrorCode.fromCode(10000018).message
                    AdErrorCode(
                        10000018,
                        template.format(AdController.initFailReason)
                    )
                }
            }
            AdSdkManager.sdkListener?.onRewardVideoShowFail(placementId, errorCode)
            AnalyticsReporter.trackComplexEvent(placementId, errorCode.code, AdPlacement.REWARD.placementId, errorCode.message)
            AdSdkManager.scheduleDismissLoading()
            AdCache.reloadUnready(AdPlacement.REWARD.placementId)
        }
        return true
    }
}
