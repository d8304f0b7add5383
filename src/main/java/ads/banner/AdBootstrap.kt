/*
 * Singleton network entry that serves no interstitial, reward, native or splash loader and starts
 * its initializer on an IO coroutine.
 */
package ads.banner

import ad.report.AdLoader
import ad.report.AdRevenueTracker
import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdBootstrap : AdRevenueTracker() {

    var launched = false

    override fun isLaunched(): Boolean = launched

    override fun loadAd(activity: Activity, placement: String) {
        // Once launched is true, further calls do nothing; otherwise the initializer is launched
        // on Dispatchers.IO and this method returns without waiting for it.
        if (launched) return
        CoroutineScope(Dispatchers.IO).launch { MobileAdsInitializer(activity).start() }
    }

    override fun createDefaultAd(): AdLoader = BannerAd()

    override fun getInterstitialAd(): AdLoader? = null

    override fun getRewardAd(): AdLoader? = null

    override fun getNativeAd(): AdLoader? = null

    override fun getSplashAd(): AdLoader? = null

}
