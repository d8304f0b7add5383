/*
 * Boolean callback that, whatever flag it receives, shows a bottom banner for the placement its
 * supplier returns, then reports true.
 */
package app.ads

import com.evlaLin.mediation.sdk.enums.BannerPosition

class BannerShowCallback(private val placementProvider: () -> String) : (Boolean) -> Boolean {
    override fun invoke(loaded: Boolean): Boolean {
        AdController.showBanner(placementProvider(), BannerPosition.Bottom, false)
        return true
    }
}
