/*
 * Gathers user consent through Google's UMP SDK and reports whether ads may be requested through
 * the one AdInitCallback held in consentCallback. requestConsent stores the callback and asks for
 * a consent info update. On success, control passes to showConsentFormIfRequired and then
 * handleConsentFormResult; on failure it goes to onConsentError. Both of those report false on an
 * error, and handleConsentFormResult reports true only when canRequestAds allows it. Because the
 * callback lives in a singleton field, a later requestConsent replaces the target that any pending
 * results reach.
 */
package app.region

import StrDecryptor.StringDecoder
import app.ads.AdInitCallback
import app.ads.AdSdkManager

import app.util.Logger2 as DebugLog
import android.app.Activity

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {

    /**
     * The UMP listeners call back asynchronously and reach the caller only through this field, so
     * a new requestConsent sends an earlier request's results to the newest callback.
     */
    var consentCallback: AdInitCallback? = null

    /**
     * 请求用户同意，通过 UMP 获取同意信息
     */
    fun requestConsent(activity: Activity, callback: AdInitCallback) {
        consentCallback = callback
        ConsentDebugSettings.Builder(activity)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId(StringDecoder.decode("", ""))
            .build()

        val requestParams = ConsentRequestParameters.Builder().build()
        val consentInformation =
            UserMessagingPlatform.getConsentInformation(AdSdkManager.application)
        // The success listener chains into the form step with the same ConsentInformation
        // instance, and the failure listener goes to onConsentError.
        consentInformation.requestConsentInfoUpdate(
            activity, requestParams,
            { showConsentFormIfRequired(activity, consentInformation) },
            ::onConsentError
        )
        // canRequestAds reads consent state already stored on the device, so consent from an
        // earlier session can report true without waiting for the update above.
        if (consentInformation.canRequestAds()) {
            consentCallback?.onCall(true)
        }
    }

    /**
     * 检查同意表单是否需要展示，按需加载并显示对应UI
     */
    fun showConsentFormIfRequired(
        activity: Activity,
        consentInformation: ConsentInformation
    ) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            handleConsentFormResult(consentInformation, formError)
        }
    }

    /**
     * 根据最终同意状态回调通知结果
     */
    fun handleConsentFormResult(
        consentInformation: ConsentInformation,
        formError: FormError?
    ) {
        // An error takes priority over canRequestAds; with no error and canRequestAds false, no
        // callback is made at all.
        if (formError != null) {
            DebugLog.debug(
                DebugLog.TAG,
                StringDecoder.decode(
                    "",
                    ""
                ) + formError.errorCode + StringDecoder.decode(
                    "",
                    ""
                ) + formError.message
            )
            consentCallback?.onCall(false)
        } else if (consentInformation.canRequestAds()) {
            consentCallback?.onCall(true)
        }
    }

    /**
     * 同意请求失败时的处理
     */
    fun onConsentError(formError: FormError) {
        // Runs when the info update itself fails, before any form is shown, so the result is
        // always false.
        DebugLog.debug(
            DebugLog.TAG,
            StringDecoder.decode(
                "",
                ""
            ) + formError.errorCode + StringDecoder.decode(
                "",
                ""
            ) + formError.message
        )
        consentCallback?.onCall(false)
    }
}
