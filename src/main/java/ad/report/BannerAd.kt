/*
 * Adds hide and a screen position, defaulting to Bottom, to the loader.
 */
package ad.report

import com.evlaLin.mediation.sdk.enums.BannerPosition

abstract class BannerAd : AdLoader() {

    abstract fun hide()

    var position: BannerPosition = BannerPosition.Bottom
}
