/*
 * When enabled is true, passes banner events to sdkListener: each event becomes onBannerShow, each
 * status becomes onBannerRemoved with its flag dropped, and each error becomes onBannerShowFail
 * with its code.
 */
package app.ads

import ad.report.AdListener2
import app.ads.AdSdkManager.sdkListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 事件通知
 */
class BannerEventNotifier(private val enabled: Boolean) : AdListener2 {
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
