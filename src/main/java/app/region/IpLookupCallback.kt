/*
 * OkHttp callback that parses an IP-geolocation JSON reply into IpInfo and reports through
 * RegionHelper.ipCallback whether the returned province is in RegionHelper.allowedRegions. A
 * usable reply has HTTP 200, code 0 and a non-blank nation abbreviation. For such a reply it
 * stores the province and abbreviation in MmkvStore, sets an Adjust global partner parameter to
 * the MD5 of the lowercased abbreviation and reports membership. Every other path reports false.
 * All of those except onFailure first set the same Adjust parameter from the MD5 of the locale
 * country given by RegionHelper.getCountryCode.
 */
package app.region

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.ads.StringAppendHelper

import app.util.Logger2 as DebugLog
import app.util.JsonUtils as GsonHolder
import app.util.MmkvStore

import billing.CryptoUtils

import com.adjust.sdk.Adjust
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.IpInfo

import java.io.IOException
import java.util.Locale

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class IpLookupCallback : Callback {

    /**
     * On a network failure only false is reported, and no Adjust parameter is set, unlike the
     * other failure paths.
     */
    override fun onFailure(call: Call, e: IOException) {
        DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", ""))
        RegionHelper.ipCallback?.onCall(false)
    }

    override fun onResponse(call: Call, response: Response) {
        // Only an exact 200 counts as success; any other status, including other 2xx codes, takes
        // the else branch.
        if (200 == response.code) {
            val body = response.body
            if (body != null) {
                // bytes() reads the whole body into memory, and the body can be read only once.
                val bytes = body.bytes()
                if (bytes != null) {
                    val result = String(bytes)
                    var ipInfo: IpInfo? = null
                    try {
                        // Shared Gson instance, created lazily
                        val gson: Gson = synchronized(GsonHolder::class.java) {
                            // The check and creation happen under the class lock, so responses
                            // arriving on several OkHttp threads share one Gson instance.
                            if (GsonHolder.gson == null) {
                                GsonHolder.gson = GsonBuilder().create()
                            }
                            GsonHolder.gson!!
                        }
                        // Malformed JSON is caught and leaves ipInfo null, which falls through to
                        // the locale fallback below.
                        ipInfo = gson.fromJson(result, IpInfo::class.java)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                    DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", "") + ipInfo)
                    // A code of 0 is the only one treated as success.
                    if (ipInfo != null && 0 == ipInfo.code) {
                        // When data is null the abbreviation is null, which leads to the fallback
                        // below.
                        val nationAbbr = ipInfo.data?.nation_name_en_abbr
                        if (null != nationAbbr && nationAbbr.isNotBlank()) {
                            // Both values are persisted before the region decision, so stored data
                            // reflects the latest successful lookup whether or not the region is
                            // allowed.
                            MmkvStore.putString(
                                StringDecoder.decode(
                                    "",
                                    ""
                                ), ipInfo.data!!.province
                            )
                            MmkvStore.putString(
                                StringDecoder.decode(
                                    "",
                                    ""
                                ), nationAbbr
                            )
                            // Lowercasing matches the form getCountryCode returns: an abbreviation
                            // of "US" hashes md5("us"), the same value the locale fallback would
                            // give for a US locale.
                            val encrypt =
                                CryptoUtils.md5(nationAbbr.lowercase(Locale.ENGLISH))
                            DebugLog.debug(DebugLog.TAG, StringAppendHelper.appendDecoded("", "",
                                StringAppendHelper.appendDecoded("", "", StringBuilder(), nationAbbr), encrypt)
                                .append(StringDecoder.decode("", "")).append(ipInfo.data.province).toString())
                            Adjust.addGlobalPartnerParameter(StringDecoder.decode("", ""), encrypt)
                            // contains compares by equals, so the province must match an entry
                            // exactly, including case.
                            RegionHelper.ipCallback?.onCall(
                                RegionHelper.allowedRegions.contains(
                                    ipInfo.data.province
                                )
                            )
                            // Returning here ensures that ipCallback is called only once per
                            // response.
                            return
                        }
                        // Reached when the abbreviation is missing or blank, even though the reply
                        // itself parsed with code 0.
                        RegionHelper.getCountryCode(AdSdkManager.application)?.let {
                            Adjust.addGlobalPartnerParameter(
                                StringDecoder.decode(
                                    "",
                                    ""
                                ), CryptoUtils.md5(it)
                            )
                        }
                        RegionHelper.ipCallback?.onCall(false)
                        return
                    }
                    // Reached when parsing failed or the reply's code was not 0.
                    RegionHelper.getCountryCode(AdSdkManager.application)?.let {
                        Adjust.addGlobalPartnerParameter(
                            StringDecoder.decode(
                                "",
                                ""
                            ), CryptoUtils.md5(it)
                        )
                    }
                    RegionHelper.ipCallback?.onCall(false)
                    return
                }
            }
            // Reached when a 200 reply had no body.
            RegionHelper.getCountryCode(AdSdkManager.application)?.let {
                Adjust.addGlobalPartnerParameter(
                    StringDecoder.decode("", ""),
                    CryptoUtils.md5(it)
                )
            }
            RegionHelper.ipCallback?.onCall(false)
        } else {
            // The body is never read on this path, so closing the response releases the
            // connection.
            response.close()
            DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", ""))
            RegionHelper.getCountryCode(AdSdkManager.application)?.let {
                Adjust.addGlobalPartnerParameter(
                    StringDecoder.decode(
                        "",
                        ""
                    ), CryptoUtils.md5(it)
                )
            }
            RegionHelper.ipCallback?.onCall(false)
        }
    }
}
