package app.ads

import ad.report.AdCallbacks
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 事件转发
 */
class BannerEventRelay(private val enabled: Boolean) : AdCallbacks.AdListener2 {
    override fun onAdEvent(event: String) {
        if (enabled) sdkListener?.onBannerShow(event)
    }

    override fun onAdStatus(status: String, flag: Boolean) {
        if (enabled) sdkListener?.onBannerRemoved(status)
    }

    override fun onAdError(error: String, adKey: AdErrorCode) {
        if (enabled) sdkListener?.onBannerShowFail(error, adKey)
    }
}
