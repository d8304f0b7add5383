/*
 * Handles the result of a native ad lookup for one placement, passed as a nullable slot. A slot
 * becomes AdController.currentNative, gets the requested position and is bound through a
 * NativeEventForwarder. With no slot, an error chosen by AdController.initState is sent to the
 * listener if notifyFailure is set and logged to analytics. Unlike the interstitial path, nothing
 * is reloaded here.
 */
package app.ads

import ad.report.AdSlot
import ad.report.NativeAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import StrDecryptor.StringDecoder
import app.util.AnalyticsReporter
import app.util.Logger2
import app.ads.AdType as AdPlacement
class NativeShowAction(
    @JvmField val position: NativePosition,
    @JvmField val placementId: String,
    @JvmField val notifyFailure: Boolean
) : (AdSlot?) -> Boolean {
    override fun invoke(adSlot: AdSlot?): Boolean {
        if (adSlot != null) {
            // The cast on the next line throws ClassCastException if the slot's ad is not a
            // NativeAd. The position is set before bind, so the ad carries it when binding runs.
            AdController.currentNative = adSlot
            (adSlot.ad as NativeAd).position = position

            adSlot.bind(placementId, NativeEventForwarder(notifyFailure))
        } else {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))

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
                AdSdkManager.sdkListener?.onNativeShowFail(placementId, error)
            }

            AnalyticsReporter.trackComplexEvent(
                placementId,
                error.code,
                AdPlacement.NATIVE.placementId,
                error.message
            )
        }

        // Both paths return true, so the result does not tell a bound slot apart from a failure.
        return true
    }
}
