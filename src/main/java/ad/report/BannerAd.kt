package ad.report

import com.evlaLin.mediation.sdk.enums.BannerPosition

abstract class BannerAd : AdLoader() {

    abstract fun showBanner()

    var position: BannerPosition = BannerPosition.Bottom
}
