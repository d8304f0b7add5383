/*
 * Fills a diagnostics screen with facts about the running app and its ad setup, and lets the
 * tester copy values or change stored Adjust attribution fields. onCreateView inflates the layout,
 * then onViewCreated fills it with package data, APK folder checks, native library alignment
 * results and the device id. The config fields, ad positions, Adjust and Facebook details are
 * filled only when AdSdkManager already holds an SDKConfig. The click handlers wired there capture
 * that same Context and config. fixAdjustInfo and recoverAdjustInfo write to MmkvStore and refill
 * the four attribution fields from the SDK getters.
 */
package com.evlaLin.mediation.test

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.ads.StringAppendHelper

import app.util.ApkEntryChecker
import app.util.AppUtils
import app.util.DeviceId
import app.util.JsonUtils
import app.util.Logger2 as Logger
import app.util.MmkvStore
import app.util.NativeLibScanner

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.facebook.FacebookSdk
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.bean.SDKConfig

class FragmentOne : Fragment() {

    /**
     * Passes attachToRoot = false because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.wsdk_fragment_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment has no context, nothing below runs and every field keeps its layout
        // default; this local context is the one each click listener below captures.
        val context = context ?: return

        // Checks whether both required classes can be loaded
        var isAdSdkPresent: Boolean
        try {
            isAdSdkPresent = true;
            Class.forName(StringDecoder.decode("", ""))
            Class.forName(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            Logger.error(StringDecoder.decode("", ""))
            isAdSdkPresent = false
        }

        Logger.debug("${StringDecoder.decode("", "")}${isAdSdkPresent}")

        view.findViewById<TextView>(R.id.tv_ad_appic_status).text = if (isAdSdkPresent){
            StringDecoder.decode("", "")
        }else{
            StringDecoder.decode("", "")
        }
        view.findViewById<TextView>(R.id.tv_sdk_version).text =
            EvlaLinSdk.getSDKVersionName(context)
        val packageManager = context.packageManager
        // A NameNotFoundException yields a null label, and setting null text on a TextView shows
        // it as empty.
        val appName = try {
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        view.findViewById<TextView>(R.id.tv_app_name).text = appName
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        // Joins version name and code as "name(code)", for example "1.2.0(15)"; a null name goes
        // through the string template as the text "null", giving "null(15)".
        view.findViewById<TextView>(R.id.tv_app_version).text = "${
            versionName
        }(${AppUtils.getVersionCode(context)})"
        view.findViewById<TextView>(R.id.tv_package).text = context.packageName
        view.findViewById<Button>(R.id.bt_package_copy).setOnClickListener {
            copyPackageName(context, it)
        }
        view.findViewById<TextView>(R.id.tv_app_size).text =
            "${AppUtils.getApkSizeMb(context)}${StringDecoder.decode("", "")}"
        // Each of the four checks looks for one folder entry inside the APK and adds its label
        // when found; the field shows the list's toString form, such as "[a, b]", or "[]" when no
        // entry matched.
        val arch = mutableListOf<String>()
        if (ApkEntryChecker.hasApkFolderEntry(context, StringDecoder.decode("", ""))) {
            arch += StringDecoder.decode("", "")
        }
        if (ApkEntryChecker.hasApkFolderEntry(context, StringDecoder.decode("", ""))) {
            arch += StringDecoder.decode("", "")
        }
        if (ApkEntryChecker.hasApkFolderEntry(context, StringDecoder.decode("", ""))) {
            arch += StringDecoder.decode("", "")
        }
        if (ApkEntryChecker.hasApkFolderEntry(context, StringDecoder.decode("", ""))) {
            arch += StringDecoder.decode("", "")
        }
        view.findViewById<TextView>(R.id.tv_app_arch).text = arch.toString()

        // An empty unalignedLibs list counts as success; otherwise each library is logged with its
        // entry from failureReasons, and the field shows the whole list after a label.
        val result = NativeLibScanner.collectNativeLibs(context)
        if (result.unalignedLibs.isEmpty()) {
            Logger.debug(StringDecoder.decode("", ""))
            view.findViewById<TextView>(R.id.tv_app_16_page_size).text = StringDecoder.decode("", "")

        } else {
            Logger.error(StringDecoder.decode("", ""))
            result.unalignedLibs.forEach {
                val text = StringAppendHelper.appendDecoded("", "", StringBuilder(), it)
                    .append(StringDecoder.decode("", "")).append(result.failureReasons[it])
                    .toString()
                Logger.error(text)
            }
            view.findViewById<TextView>(R.id.tv_app_16_page_size).text = "${StringDecoder.decode("", "")}${result.unalignedLibs})"

        }
        view.findViewById<TextView>(R.id.tv_app_target).text =
            "${AppUtils.getTargetSdkVersion(context)}"
        view.findViewById<TextView>(R.id.tv_app_min).text = "${AppUtils.getMinSdkVersion(context)}"
        // Unlike the target and min fields, this one shows a fixed decoded string rather than a
        // value read from the package.
        view.findViewById<TextView>(R.id.tv_app_compile).text = StringDecoder.decode("", "")

        // DeviceId.deviceId can be null (copyGaid guards it with ?: ""), in which case the field
        // shows empty.
        view.findViewById<TextView>(R.id.tv_gaid).text = DeviceId.deviceId
        view.findViewById<Button>(R.id.tv_gaid_copy).setOnClickListener {
            copyGaid(context, it)
        }

        // Every field and button below is set up only for a non-null config; without one they keep
        // their layout content and their buttons get no listener.
        val config = AdSdkManager.sdkConfig
        if (config != null) {

            view.findViewById<TextView>(R.id.tv_sdk_sign).text =
                config.sdk_sign.joinToString(separator = "\n\n")
            view.findViewById<Button>(R.id.bt_copy_sdk_config).setOnClickListener {
                copySdkConfig(context, config, it)
            }

            view.findViewById<TextView>(R.id.tv_platform_id).text = config.sdk_app_id
            view.findViewById<Button>(R.id.bt_app_id_copy).setOnClickListener {
                copySdkAppId(context, config, it)
            }

            // ta_config is nullable, so both fields stay empty when it is absent, while
            // adjust_config below is read directly.
            view.findViewById<TextView>(R.id.tv_ta_app_id).text = config.ta_config?.app_id
            view.findViewById<TextView>(R.id.tv_ta_url).text =
                config.ta_config?.server_url

            view.findViewById<TextView>(R.id.tv_adjust_app_token).text =
                config.adjust_config.app_token
            view.findViewById<TextView>(R.id.tv_adjust_iap_token).text =
                config.adjust_config.sdk_iap_revenue_token
            // The attribution arrives through a callback, which fills the attribution text and the
            // four editable fields.
            Adjust.getAttribution {
                showAdjustAttribution(view, it)
            }

            // fix saves what the tester typed; recover clears the saved values and reloads the
            // fields from the SDK.
            view.findViewById<Button>(R.id.bt_fix_adjust_info).setOnClickListener {
                fixAdjustInfo(view, it)
            }
            view.findViewById<Button>(R.id.bt_recovery_adjust_info).setOnClickListener {
                recoverAdjustInfo(view, it)
            }

            // Reflects the Facebook SDK state only at the moment the view is built; the label is
            // not refreshed later.
            view.findViewById<TextView>(R.id.tv_fb_status).text = if (FacebookSdk.isInitialized()) {
                StringDecoder.decode("", "")
            } else {
                StringDecoder.decode("", "")
            }
            // These three values come from manifest meta-data through AppUtils.getMetaData, not
            // from the config.
            view.findViewById<TextView>(R.id.tv_fb_appid).text =
                AppUtils.getMetaData(context, StringDecoder.decode("", ""))
            view.findViewById<TextView>(R.id.tv_fb_scheme).text =
                AppUtils.getMetaData(context, StringDecoder.decode("", ""))
            view.findViewById<TextView>(R.id.tv_fb_client_token).text =
                AppUtils.getMetaData(context, StringDecoder.decode("", ""))

            view.findViewById<TextView>(R.id.tv_is_app_id).text = config.ad_config.is_appKey
            view.findViewById<TextView>(R.id.tv_max_sdk_key).text = config.ad_config.max_appKey
            view.findViewById<TextView>(R.id.tv_max_review_key).text =
                config.ad_config.max_review_api_key
            view.findViewById<TextView>(R.id.tv_admob_appid).text =
                AppUtils.getMetaData(context, StringDecoder.decode("", ""))

            // Each position list becomes "pos(type)" entries joined by a decoded separator, for
            // example ad_pos "home" with ad_type 1 gives "home(1)"; a null list and an empty list
            // both show "".
            view.findViewById<TextView>(R.id.tv_ad_rv_pos).text =
                config.ad_config.rewardIds?.joinToString(StringDecoder.decode("", "")) { formatRewardPos(it) }
                    ?: ""
            view.findViewById<TextView>(R.id.tv_ad_inter_pos).text =
                config.ad_config.interIds?.joinToString(StringDecoder.decode("", "")) { formatInterPos(it) }
                    ?: ""
            view.findViewById<TextView>(R.id.tv_ad_splash_pos).text =
                config.ad_config.splashIds?.joinToString(StringDecoder.decode("", "")) { formatSplashPos(it) }
                    ?: ""
            view.findViewById<TextView>(R.id.tv_ad_banner_pos).text =
                config.ad_config.bannerIds?.joinToString(StringDecoder.decode("", "")) { formatBannerPos(it) }
                    ?: ""
            view.findViewById<TextView>(R.id.tv_ad_native_pos).text =
                config.ad_config.nativeIds?.joinToString(StringDecoder.decode("", "")) { formatNativePos(it) }
                    ?: ""

        }
    }

    /**
     * Each copy helper puts one value on the clipboard under a decoded label.
     */
    private fun copyPackageName(context: Context, view: View) {
        AppUtils.copyToClipboard(
            context, StringDecoder.decode("", ""), context.packageName
        )
    }

    private fun copySdkAppId(context: Context, config: SDKConfig, view: View) {
        AppUtils.copyToClipboard(
            context,
            StringDecoder.decode("", ""),
            config.sdk_app_id
        )
    }

    /**
     * The whole config is serialized with JsonUtils.toJson; a null result copies an empty string.
     */
    private fun copySdkConfig(context: Context, config: SDKConfig, view: View) {
        AppUtils.copyToClipboard(
            context,
            StringDecoder.decode("", ""),
            JsonUtils.toJson(config) ?: ""
        )
    }

    /**
     * Reads DeviceId at click time, so it copies the current id, which may differ from the one
     * shown if it changed after the view was built.
     */
    private fun copyGaid(context: Context, view: View) {
        AppUtils.copyToClipboard(
            context,
            StringDecoder.decode("", ""),
            DeviceId.deviceId ?: ""
        )
    }

    /**
     * The text field shows AdjustAttribution.toString(), but the four edit fields are filled from
     * the SDK getters rather than from the attribution object passed in.
     */
    private fun showAdjustAttribution(view: View, attribution: AdjustAttribution) {
        view.findViewById<TextView>(R.id.tv_adjust_attribution).text = attribution.toString()
        view.findViewById<EditText>(R.id.et_adjust_network).setText(EvlaLinSdk.getNetwork())
        view.findViewById<EditText>(R.id.et_adjust_campaign).setText(EvlaLinSdk.getCampaign())
        view.findViewById<EditText>(R.id.et_adjust_adgroup).setText(EvlaLinSdk.getAdgroup())
        view.findViewById<EditText>(R.id.et_adjust_creative).setText(EvlaLinSdk.getCreative())
    }

    /**
     * Reads each edit field, trims it and stores it under its own decoded key; a blank field is
     * stored as an empty string. The toast uses the application context and is shown only when the
     * decoded message is non-blank.
     */
    private fun fixAdjustInfo(view: View, it: View) {
        // 修改 adjust 广告来源
        MmkvStore.putString(
            StringDecoder.decode("", ""),
            view.findViewById<EditText>(R.id.et_adjust_network).text.toString().trim()
        )

        MmkvStore.putString(
            StringDecoder.decode("", ""),
            view.findViewById<EditText>(R.id.et_adjust_campaign).text.toString().trim()
        )

        MmkvStore.putString(
            StringDecoder.decode("", ""),
            view.findViewById<EditText>(R.id.et_adjust_adgroup).text.toString().trim()
        )

        MmkvStore.putString(
            StringDecoder.decode("", ""),
            view.findViewById<EditText>(R.id.et_adjust_creative).text.toString().trim()
        )

        val text = StringDecoder.decode("", "")
        if (text.isNotBlank()) {
            Toast.makeText(AdSdkManager.application, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes an empty string to four decoded keys, then refills the fields from the SDK getters,
     * so they show what the SDK reports after the clear.
     */
    private fun recoverAdjustInfo(view: View, it: View) {
        // 清空修改过的 adjust 广告来源
        MmkvStore.putString(StringDecoder.decode("", ""), "")
        MmkvStore
            .putString(StringDecoder.decode("", ""), "")
        MmkvStore
            .putString(StringDecoder.decode("", ""), "")
        MmkvStore
            .putString(StringDecoder.decode("", ""), "")

        view.findViewById<EditText>(R.id.et_adjust_network).setText(EvlaLinSdk.getNetwork())
        view.findViewById<EditText>(R.id.et_adjust_campaign).setText(EvlaLinSdk.getCampaign())
        view.findViewById<EditText>(R.id.et_adjust_adgroup).setText(EvlaLinSdk.getAdgroup())
        view.findViewById<EditText>(R.id.et_adjust_creative).setText(EvlaLinSdk.getCreative())

        val text = StringDecoder.decode("", "")
        if (text.isNotBlank()) {
            Toast.makeText(AdSdkManager.application, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * All five formatters produce the same "pos(type)" text, for example "home(1)"; each list in
     * onViewCreated uses its own.
     */
    private fun formatRewardPos(bean: AdPosBean): CharSequence = "${bean.ad_pos}(${bean.ad_type})"

    private fun formatInterPos(bean: AdPosBean): CharSequence = "${bean.ad_pos}(${bean.ad_type})"

    private fun formatSplashPos(bean: AdPosBean): CharSequence = "${bean.ad_pos}(${bean.ad_type})"

    private fun formatBannerPos(bean: AdPosBean): CharSequence = "${bean.ad_pos}(${bean.ad_type})"

    private fun formatNativePos(bean: AdPosBean): CharSequence = "${bean.ad_pos}(${bean.ad_type})"

}
