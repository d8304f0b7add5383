/*
 * Ignores its Boolean argument and settles consent: with region checking off it applies consent
 * directly, otherwise it installs a ConsentOnceCallback on RegionHelper and triggers it once, with
 * a value taken from a stored flag or from whether the cached country is in allowedRegions.
 */
package app.ads

import android.app.Activity
import app.network.AdSdkState
import app.region.RegionHelper
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.MmkvStore
import kotlin.jvm.internal.Ref

class NetworkCheckCallback(private val activity: Activity) : (Boolean) -> Boolean {
    override fun invoke(result: Boolean): Boolean {
        if (!AdSdkState.regionCheckEnabled) {
            Logger2.debug(StringDecoder.decode("", ""))
            AdSdkManager.applyConsent(true)
        } else {
            Logger2.debug(StringDecoder.decode("", ""))
            val handled = Ref.BooleanRef()
            RegionHelper.ipCallback = ConsentOnceCallback(handled, activity)
            // When the stored flag is set, the callback receives false without consulting the
            // cached country.
            if (MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                RegionHelper.ipCallback?.onCall(false)
            } else {
                val cachedCountry = MmkvStore.getString(StringDecoder.decode("", ""), "")
                val allowed = RegionHelper.allowedRegions.contains(cachedCountry)
                RegionHelper.ipCallback?.onCall(allowed)
            }
        }
        return true
    }
}
