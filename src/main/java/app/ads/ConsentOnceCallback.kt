/*
 * Runs a consent step once per shared flag. A first call with granted true shows RegionHelper's
 * confirm dialog, whose answer goes to a new ConsentCallback. A first call with false applies
 * consent directly.
 */
package app.ads

import android.app.Activity
import com.evlaLin.mediation.sdk.bean.WCallback
import kotlin.jvm.internal.Ref
import app.region.RegionHelper
import app.util.Logger2
import app.util.ThreadUtils
import app.ads.AdSdkManager.applyConsent

/**
 * 仅执行一次的回调
 */
class ConsentOnceCallback(
    private val consentRef: Ref.BooleanRef,
    private val activity: Activity
) : WCallback<Boolean> {
    override fun onCall(granted: Boolean) {
        // The flag is set before branching, so a repeat call during the dialog is ignored.
        if (consentRef.element) return
        Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + granted)

        consentRef.element = true
        if (granted) {
            // The dialog needs the Activity and the UI thread, hence runOnUiThread.
            ThreadUtils.runOnUiThread { requestConsent(activity) }
        } else {
            applyConsent(true)
        }
    }

    companion object {
        private fun requestConsent(activity: Activity) {
            RegionHelper.showConfirmDialog(activity, ConsentCallback())
        }
    }
}
