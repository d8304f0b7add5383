/*
 * Relays banner ad callbacks to AdSdkManager's listener: status becomes removal, error becomes
 * show failure, event becomes show. Nothing is sent when notifyListener is false or the listener
 * is null.
 */
package app.ads

import ad.report.AdListener2
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class BannerEventForwarder2(@JvmField val notifyListener: Boolean) :
    AdListener2 {
    /**
     * isLoaded is never read, so every status callback is reported as a removal.
     */
    override fun onAdStatus(adUnitId: String, isLoaded: Boolean) {
        if (notifyListener) {
            AdSdkManager.sdkListener?.onBannerRemoved(adUnitId)
        }
    }

    override fun onAdError(adUnitId: String, adError: AdErrorCode) {
        if (notifyListener) {
            AdSdkManager.sdkListener?.onBannerShowFail(adUnitId, adError)
        }
    }

    override fun onAdEvent(adUnitId: String) {
        if (notifyListener) {
            AdSdkManager.sdkListener?.onBannerShow(adUnitId)
        }
    }
}
