package app.network

import android.telephony.TelephonyManager
import StrDecryptor.StringDecoder as StringCipher
import java.util.Locale
import app.ads.AdSdkManager

/**
 * Object used to obtain the ISO country code via the network,
 * falling back to the country of the default locale.
 */
object CountryCodeHelper {

    fun getNetworkCountry(): String? {
        val tm = AdSdkManager.application.getSystemService(StringCipher.decode("", "")) as TelephonyManager
        var countryCode = tm.networkCountryIso
        if (countryCode.isNullOrEmpty()) {
            countryCode = Locale.getDefault().country
            countryCode = countryCode.uppercase(Locale.ROOT)
        }

        return if (countryCode.isEmpty()) null else countryCode
    }
}
