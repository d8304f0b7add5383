/*
 * Handles the result of an interstitial lookup for one placement, passed as a nullable slot. A
 * slot is bound to the placement through an InterstitialEventForwarder. With no slot, an error
 * chosen by AdController.initState is sent to the listener if notifyFailure is set, logged to
 * analytics, and followed by AdCache.reloadUnready for the interstitial type.
 */
package app.ads

import ad.report.AdSlot
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState
import StrDecryptor.StringDecoder
import app.util.AnalyticsReporter
import app.ads.AdType as AdPlacement

class InterstitialShowAction(
    @JvmField val placementId: String,
    @JvmField val notifyFailure: Boolean
) : (AdSlot?) -> Boolean {
    override fun invoke(adSlot: AdSlot?): Boolean {
        if (adSlot != null) {
            adSlot.bind(placementId, InterstitialEventForwarder(notifyFailure))
        } else {
            // No ad to show: report an error that matches the SDK's init state
            val error = when (AdController.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                // On FAIL, the stock message of code 10000018 is used as a format template, and
                // initFailReason is filled into it.
                SdkInitState.FAIL -> AdErrorCode(
                    10000018,
                    String.format(AdErrorCode.fromCode(10000018).message, AdController.initFailReason)
                )
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }

            if (notifyFailure) {
                AdSdkManager.sdkListener?.onInterstitialShowFail(placementId, error)
            }

            AnalyticsReporter.trackComplexEvent(
                placementId,
                error.code,
                AdPlacement.INTERSTITIAL.placementId,
                error.message
            )

            // ForegroundTracker.pending is cleared only when placementId equals the decoded
            // string.
            if (placementId == StringDecoder.decode("", "")) {
                ForegroundTracker.pending = false
            }

            AdCache.reloadUnready(AdPlacement.INTERSTITIAL.placementId)
        }

        // Both paths return true, so the result does not tell a bound slot apart from a failure.
        return true
    }
}
