/*
 * Applies a user's consent choice. It writes the choice as IronSource metadata, sets Facebook
 * AdSettings data processing options and stores a marker string in default SharedPreferences. It
 * then calls applyConsent(true) and sets an MMKV boolean. Granted consent passes an empty options
 * array. Refused consent passes two fixed options plus a geo option picked from a stored country
 * value. All keys and values come from StrDecryptor.
 */
package app.ads

import android.preference.PreferenceManager
import com.facebook.ads.AdSettings
import com.ironsource.mediationsdk.IronSource
import com.evlaLin.mediation.sdk.bean.WCallback
import app.util.Logger2
import app.util.MmkvStore
import app.ads.AdSdkManager.application
import app.ads.AdSdkManager.applyConsent

/**
 * 同意回调
 */
class ConsentCallback : WCallback<Boolean> {
    override fun onCall(granted: Boolean) {
        Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + granted)

        // ---- 设置同意状态 ----
        IronSource.setMetaData(
            StrDecryptor.StringDecoder.decode("", ""),
            granted.toString()
        )

        // Preferences are opened from AdSdkManager's application context, not from an Activity.
        val sp = PreferenceManager.getDefaultSharedPreferences(application)
        if (granted) {
            // 不限制数据处理：传入空数组
            AdSettings.setDataProcessingOptions(arrayOf<String>())
            sp.edit()
                .putString(
                    StrDecryptor.StringDecoder.decode("", ""),
                    StrDecryptor.StringDecoder.decode("", "")
                )
                .apply()
        } else {
            // 限制数据处理：第三项选项按地区选择
            val options = arrayOf(
                StrDecryptor.StringDecoder.decode("", ""),
                StrDecryptor.StringDecoder.decode("", "")
            )
            // The stored country is read through LookupStringHelper from MmkvStore and selects the
            // third option below.
            val country = LookupStringHelper.decodeThenCombine("", "", MmkvStore, "")
            // Branches are tested in order and the first equal decoded value wins; any country
            // that matches none of them, including an empty one, takes the else value.
            val geo = when (country) {
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                StrDecryptor.StringDecoder.decode("", "") -> StrDecryptor.StringDecoder.decode("", "")
                else -> StrDecryptor.StringDecoder.decode("", "")
            }
            // Adding geo builds a new three-element array: the two fixed options, then the geo
            // value.
            AdSettings.setDataProcessingOptions(options + geo)
            sp.edit()
                .putString(
                    StrDecryptor.StringDecoder.decode("", ""),
                    StrDecryptor.StringDecoder.decode("", "")
                )
                .apply()
        }

        // 应用同意状态
        applyConsent(true)
        // applyConsent gets true on both branches; the choice itself reaches the SDKs through the
        // metadata and options above, and this MMKV flag is written last.
        MmkvStore.putBoolean(StrDecryptor.StringDecoder.decode("", ""), true)
    }
}
