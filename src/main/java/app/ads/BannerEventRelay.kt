/*
 * When enabled is true, forwards banner callbacks to sdkListener, mapping event to onBannerShow,
 * status to onBannerRemoved (ignoring flag) and error to onBannerShowFail; nothing happens when
 * sdkListener is null.
 */
package app.ads

import ad.report.AdListener2
import app.ads.AdSdkManager.sdkListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 事件转发
 */
class BannerEventRelay(private val enabled: Boolean) : AdListener2 {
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
