/*
 * AdListener2 whose error, event and status callbacks all do nothing, for binding a slot that
 * needs a listener but no reaction.
 */
package app.ads

import ad.report.AdListener2
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class NoOpRewardVideoListener : AdListener2 {
    override fun onAdError(placementId: String?, code: AdErrorCode) {}
    override fun onAdEvent(placementId: String) {}
    override fun onAdStatus(placementId: String, rewarded: Boolean) {}
}
