package app.ads

import ad.report.AdCallbacks
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 事件通知
 */
class BannerEventNotifier(private val enabled: Boolean) : AdCallbacks.AdListener2 {
    override fun onAdEvent(event: String) {
        if (enabled) sdkListener?.onBannerShow(event)
    }

    override fun onAdStatus(status: String, flag: Boolean) {
        if (enabled) sdkListener?.onBannerRemoved(status)
    }

    override fun onAdError(code: String, ext: AdErrorCode) {
        if (enabled) sdkListener?.onBannerShowFail(code, ext)
    }
}
