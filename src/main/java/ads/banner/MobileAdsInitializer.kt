/*
 * Starts the Mobile Ads SDK for the given activity. When initialization completes, it marks
 * AdBootstrap.launched on the main thread, logs, and has AdCache load its configurations.
 */
package ads.banner

import android.app.Activity
import app.ads.AdCache
import app.util.Logger2
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MobileAdsInitializer(private val activity: Activity) {

    fun start() {
        MobileAds.initialize(activity) { initializationStatus ->
            onInitialized(initializationStatus)
        }
    }

    private companion object {
        private fun onInitialized(initializationStatus: InitializationStatus?) {
            // The status argument is ignored; each callback starts a new main-dispatcher scope, so
            // the flag and config load run on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                AdBootstrap.launched = true
                StrDecryptor.StringDecoder.decode("", "").let { Logger2.debug(Logger2.TAG, it) }
                AdCache.loadConfigs()
            }
        }
    }
}
