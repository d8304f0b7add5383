/*
 * Holds the shared state for the region check. This includes the OkHttp client with 30-second
 * timeouts, allowedRegions, and ipCallback, which IpLookupCallback uses to match provinces and
 * report its result. It also provides getCountryCode, a locale-based country fallback, and
 * showConfirmDialog, a yes/no dialog that cannot be dismissed without answering.
 */
package app.region

import StrDecryptor.StringDecoder
import app.ads.ConsentCallback
import app.ads.ConsentOnceCallback

import android.app.Activity
import android.app.AlertDialog
import android.app.Application

import com.evlaLin.mediation.sdk.bean.WCallback

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object RegionHelper {
    var initialized = false
    /**
     * IpLookupCallback reads this only when a response arrives, so replacing it while a request is
     * in flight sends that result to the new callback.
     */
    var ipCallback: ConsentOnceCallback? = null
    /**
     * callTimeout limits the entire call, including retries allowed by retryOnConnectionFailure,
     * to 30 seconds in total.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Compared by exact string equality against the province from the IP lookup.
     */
    val allowedRegions = arrayOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode(
            "",
            ""
        ),
        StringDecoder.decode(
            "",
            ""
        ),
        StringDecoder.decode("", ""),
        StringDecoder.decode(
            "",
            ""
        ),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
    )

    /**
     * Uses the first locale in the app configuration, so en-GB gives "gb"; an empty locale list
     * gives null, and callers then skip the Adjust parameter.
     */
    fun getCountryCode(application: Application): String? {
        val resources = application.resources
        val configuration = resources.configuration
        val localeList = configuration.locales
        if (localeList.size() > 0) {
            return localeList[0].country.lowercase(Locale.ENGLISH)
        }
        return null
    }

    /**
     * ConsentCallback is assignable to WCallback<Boolean>: the positive button reports true and
     * the negative button reports false.
     */
    fun showConfirmDialog(activity: Activity, consent: ConsentCallback) {
        val dialogCallback: WCallback<Boolean> = consent
        val locale = AlertDialog.Builder(activity)
        locale.setTitle(StringDecoder.decode("", ""))
        locale.setMessage(
            StringDecoder.decode(
                "",
                ""
            )
        )
        locale.setPositiveButton(StringDecoder.decode("", "")) { dialog, _ ->
            dialogCallback.onCall(true)
            dialog.dismiss()
        }
        locale.setNegativeButton(StringDecoder.decode("", "")) { dialog, _ ->
            dialogCallback.onCall(false)
            dialog.dismiss()
        }
        // Turning off cancel means back presses and outside taps do nothing, so only one of the
        // two buttons closes the dialog and a result is always reported.
        locale.setCancelable(false)
        locale.create().show()
    }
}
