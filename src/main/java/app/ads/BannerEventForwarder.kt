/*
 * When forward is true, relays banner events to AdSdkManager's sdkListener: events go to
 * onBannerShow, statuses to onBannerRemoved without the flag argument, and errors to
 * onBannerShowFail.
 */
package app.ads

import ad.report.AdListener2
import app.ads.AdSdkManager.sdkListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 事件转发器
 */
class BannerEventForwarder(private val forward: Boolean) : AdListener2 {
    override fun onAdEvent(event: String) {
        if (forward) sdkListener?.onBannerShow(event)
    }

    override fun onAdStatus(status: String, flag: Boolean) {
        if (forward) sdkListener?.onBannerRemoved(status)
    }

    override fun onAdError(error: String, code: AdErrorCode) {
        if (forward) sdkListener?.onBannerShowFail(error, code)
    }
}
