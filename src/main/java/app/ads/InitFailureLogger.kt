/*
 * Slot callback for splash loading: given a slot it binds the placement to a listener that ignores
 * every event; given null it logs an error and reports to analytics an error code chosen from the
 * SDK init state.
 */
package app.ads

import ad.report.AdSlot
import StrDecryptor.StringDecoder
import app.util.AnalyticsReporter
import app.util.Logger2
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState
import app.ads.AdType as AdPlacement

class InitFailureLogger(private val placementId: String) : (AdSlot?) -> Boolean {
    override fun invoke(slot: AdSlot?): Boolean {
        if (slot != null) {
            slot.bind(placementId, NoOpRewardVideoListener())
        } else {
            Logger2.error(StringDecoder.decode("", ""))
            // SUCCESS maps to fixed code 10000003 and NONE to 10000017; FAIL builds a fresh
            // 10000018 error whose message is that code's template formatted with initFailReason.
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
            AnalyticsReporter.trackComplexEvent(placementId, errorCode.code, AdPlacement.SPLASH.placementId, errorCode.message)
        }
        return true
    }
}
