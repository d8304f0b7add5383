/*
 * Boots the app's ad, attribution, analytics and billing stack from one shared object. It then
 * routes show and hide requests for banner, native, interstitial and reward ads to AdController
 * and AdCache. init must run first: it opens MMKV, loads and checks the bundled SDKConfig, starts
 * analytics, Firebase and Facebook, and runs Adjust identity syncing on a background executor. Ads
 * start only inside applyConsent, which runs again from the Adjust attribution callbacks; once
 * every gate passes and an activity is alive, it registers mediation adapters and ad configs and
 * sets sdkStarted. Before that, the show methods fail through sdkListener with error code
 * 10000016; afterwards they post the work to the UI thread. State is shared through the mutable
 * fields below and MmkvStore.
 */
package app.ads

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import billing.BillingBuilder
import billing.CryptoUtils
import billing.PurchaseErrorHandler
import billing.PurchaseTracker
import app.loading.LoadingDialog
import ad.report.AdRevenueTracker as MediationAdapter
import app.ads2.MaxSdkAdapter as PrimaryMediationAdapter
import ads.levelplay.LevelPlayNetwork as SecondaryMediationAdapter
import ads.banner.AdBootstrap as TertiaryMediationAdapter
import app.region.IpLookupCallback as HttpResponseCallback
import app.region.RegionHelper as NetworkConfig
import app.review.ReviewHelper
import app.network.AdSdkState
import app.network.sdkLoginRetry
import app.ads.AdjustTimeoutTimer as CountdownTimer
import StrDecryptor.StringDecoder
import app.sync.TokenSyncManager
import app.util.AdvertisingIdFetcher
import app.util.AnalyticsReporter
import app.util.AppUtils
import app.util.DeviceId
import app.util.JsonUtils
import app.util.Logger2
import app.util.MmkvStore
import app.util.ThreadUtils
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.applovin.sdk.AppLovinSdk
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.safedk.android.utils.Logger
import com.tencent.mmkv.MMKV
import com.unity3d.mediation.LevelPlay
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.FoolTools
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.BusinessBean
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.test.TestPanelActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import java.util.Locale
import kotlin.jvm.internal.Ref

object AdSdkManager {

    @JvmField
    var sdkInitialized = false

    @JvmStatic
    lateinit var application: Application

    @JvmField
    var sdkListener: EvlaLinSdkListener? = null

    @JvmField
    var verboseLogging = true

    @JvmField
    var sdkConfig: SDKConfig? = null

    @JvmField
    var appAttached = false

    @JvmField
    var facebookLogger: AppEventsLogger? = null

    @JvmField
    var sdkStarted = false

    @JvmField
    var privacyConsent = false

    @JvmField
    var adjustAttribution: AdjustAttribution? = null

    @JvmField
    var adjustInitialized = false

    @JvmField
    var pendingAdjustCallback = false

    @JvmField
    var countdownTimer: CountdownTimer? = null

    @JvmField
    var timerRunning = false

    @JvmField
    var lastInterstitialShowTime: Long = 0L

    @JvmField
    var lastRewardShowTime: Long = 0L

    @JvmField
    var loadingDialog: LoadingDialog? = null

    @JvmField
    var lastTrackTime: Long = 0L

    @JvmField
    var lastNativeShowTime: Long = 0L

    @JvmField
    var pendingIntent: Intent? = null

    @JvmField
    var sdkSignList: ArrayList<String>? = null

    @JvmField
    var currentActivityRef = SoftReference<Activity>(null)

    @JvmStatic
    val cachedContext: SoftReference<out Any> get() = currentActivityRef

    @JvmStatic
    val bannerVisibility = LinkedHashMap<String, Boolean>()

    /**
     * Order matters here. MMKV opens before loadSdkConfig and the stored-value reads, the config
     * loads before analytics takes its ta_config, and Firebase is initialized before Crashlytics
     * is used. The login retry, foreground tracker, advertising ID fetch and Adjust identity sync
     * run asynchronously, so init returns before they finish.
     */
    @JvmStatic
    fun init(application: Application) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        if (appAttached) {
            return
        }
        AdSdkManager.application = application
        this.appAttached = true
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        MMKV.initialize(application)
        // The store opened here in multi-process mode is assigned to MmkvStore.mmkv before any
        // read below.
        MmkvStore.mmkv = MMKV.mmkvWithID(
            StringDecoder.decode("", ""),
            MMKV.MULTI_PROCESS_MODE,
            StringDecoder.decode("", "")
        )
        // A wrong config version or a failed signature check throws IllegalArgumentException from
        // here, and the exception propagates out of init.
        loadSdkConfig()
        if (sdkConfig == null) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        val version = AdSdkManager.application.getString(R.string.wonder_os_google_version)
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + version)
        AdSdkState.loadStrategies()
        if (sdkConfig != null) {
            AnalyticsReporter.initSdk(AdSdkManager.application, sdkConfig!!.ta_config)
            // Auto-track event type flags, combined into one mask
            val actions = arrayOf(1, 2, 16, 32)
            // The -1 start only marks that no flag has been taken yet. Traced: 1, then 1|2=3, then
            // 3|16=19, then 19|32=51, so enableAutoTrack receives 51.
            var mask = -1
            for (action in actions) {
                mask = if (mask == -1) action else mask or action
            }
            val json = Gson().toJson(actions)
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + json)
            TDAnalytics.enableAutoTrack(mask)
        }
        FirebaseApp.initializeApp(application)
        val deviceId = DeviceId.deviceId
        // With a device ID, this branch starts the login retry on the main dispatcher, tags Adjust
        // with the MD5 of the ID, sets the ID as the Crashlytics user and restores a stored token.
        // Without one, it fetches the advertising ID on the IO dispatcher instead.
        if (!deviceId.isNullOrBlank()) {
            CoroutineScope(Dispatchers.Main).launch {
                sdkLoginRetry()
            }
            Adjust.addGlobalPartnerParameter(
                StringDecoder.decode("", ""),
                CryptoUtils.md5(deviceId)
            )
            // Crashlytics errors are swallowed so the rest of init still runs.
            try {
                Firebase.crashlytics.setUserId(deviceId)
            } catch (e: Exception) {
            }
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + deviceId + StringDecoder.decode("", ""))
            val storedValue = MmkvStore.getString(StringDecoder.decode("", ""), "")
            // Only a non-blank stored value is passed to AdSdkState.saveToken.
            if (storedValue.isNotBlank()) {
                AdSdkState.saveToken(storedValue)
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                AdvertisingIdFetcher(AdSdkManager.application, Ref.ObjectRef()).fetch()
            }
        }
        initFacebook()
        CoroutineScope(Dispatchers.Main).launch {
            registerForegroundTracker()
        }
        // Runs on ThreadUtils.executor, off the caller's thread, so the MMKV reads and request
        // building here don't block init.
        ThreadUtils.executor.execute { syncAdjustIdentity() }
    }

    /**
     * If a stored ID exists, its lowercased MD5 becomes an Adjust global partner parameter and is
     * logged together with another stored value. Otherwise, while NetworkConfig.initialized is
     * false, it sends one GET to a StringDecoder URL through NetworkConfig.httpClient and
     * HttpResponseCallback handles the reply. Strategies are reloaded in both cases.
     */
    @JvmStatic
    fun syncAdjustIdentity() {
        val storedId = MmkvStore.getString(StringDecoder.decode("", ""), "")
        val adid = MmkvStore.getString(StringDecoder.decode("", ""), "")
        if (!TextUtils.isEmpty(adid)) {
            // Lowercasing with Locale.ENGLISH before hashing makes the hash independent of the
            // ID's letter case and of the device locale, so "AB" and "ab" give the same MD5.
            val md5 = CryptoUtils.md5(adid.lowercase(Locale.ENGLISH))
            val message = StringDecoder.decode("", "") + adid + StringDecoder.decode("", "") + md5 +
                    StringDecoder.decode("", "") + storedId
            Logger2.debug(Logger2.TAG, message)
            Adjust.addGlobalPartnerParameter(StringDecoder.decode("", ""), md5)
        } else if (!NetworkConfig.initialized) {
            // The flag is set before the request is queued, so a repeated call while the request
            // is in flight does not send another.
            NetworkConfig.initialized = true
            val url = StringDecoder.decode("", "")
            val params = HashMap<String, String>()
            val builder = StringBuilder()
            builder.append("$url?")
            // The params map is created empty just above, so the loop is skipped and only the "?"
            // has been appended.
            if (params.isNotEmpty()) {
                for (key in params.keys) {
                    builder.append(key).append(StringDecoder.decode("", ""))
                        .append(params[key]).append(StringDecoder.decode("", ""))
                }
            }
            // Drops the trailing separator (or the "?" when there are no parameters)
            val uri = builder.deleteCharAt(builder.length - 1).toString()
            val request = Request.Builder().url(uri).get().build()
            NetworkConfig.httpClient.newCall(request).enqueue(HttpResponseCallback())
        }
        AdSdkState.loadStrategies()
    }

    @JvmStatic
    fun loadSdkConfig(): SDKConfig? {
        if (sdkConfig == null) {
            val sb = StringBuilder()
            // An IOException is only printed, and parsing continues with whatever text was read.
            // If that yields no config, the version check below throws.
            try {
                val stream = application.resources.assets.open(StringDecoder.decode("", ""))
                val reader = InputStreamReader(stream)
                val buffered = BufferedReader(reader)
                while (true) {
                    val line = buffered.readLine() ?: break
                    sb.append(line)
                }
                buffered.close()
                reader.close()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val jsonContent = sb.toString()
            var config: SDKConfig? = null
            try {
                // JsonUtils.gson is created lazily under a lock on the JsonUtils class, so
                // concurrent callers share one instance.
                val gson = synchronized(JsonUtils::class.java) {
                    if (JsonUtils.gson == null) {
                        JsonUtils.gson = GsonBuilder().create()
                    }
                    JsonUtils.gson
                }
                config = gson!!.fromJson(jsonContent, SDKConfig::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            sdkConfig = config
            if (sdkConfig == null || sdkConfig!!.config_version != 140) {
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }
            sdkSignList = ArrayList<String>().apply {
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
                add(StringDecoder.decode("", ""))
            }
            val signs = sdkConfig?.sdk_sign
            // Config entries are trimmed, blank ones are skipped, and an entry equal to one
            // already in the list is not added again; for example, " x " is added as "x" only if
            // "x" is absent.
            if (signs != null && signs.isNotEmpty()) {
                for (each in signs) {
                    if (!TextUtils.isEmpty(each) &&
                        sdkSignList?.contains(each.trim()) == false
                    ) {
                        sdkSignList?.add(each.trim())
                    }
                }
            }
            if (sdkSignList != null) {
                // none stops at the first entry that passes FoolTools.isFool for this application.
                // Loading fails only if no entry passes.
                if (sdkSignList!!.none { FoolTools.isFool(application, it.trim()) }) {
                    throw IllegalArgumentException(StringDecoder.decode("", ""))
                }
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            }
        }
        return sdkConfig
    }

    @JvmStatic
    fun initAdjust() {
        sdkConfig?.let { cfg ->
            val token = cfg.adjust_config.app_token.trim()
            val config =
                AdjustConfig(application, token, StringDecoder.decode("", ""))
            val logLevel = if (verboseLogging) LogLevel.VERBOSE else LogLevel.SUPPRESS
            config.setLogLevel(logLevel)
            config.setOnAttributionChangedListener { onAttributionChanged(it) }
            Adjust.initSdk(config)
            adjustInitialized = true
            Adjust.getAttribution { handleAdjustAttribution(it) }
            startCountdown()
        }
    }

    @JvmStatic
    fun onAttributionChanged(attr: AdjustAttribution?) {
        attr?.let {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + it)
            adjustAttribution = it
            var networkName = it.network
            // Only a blank, non-null name is replaced with the StringDecoder value; a null network
            // is passed to putString as null.
            if (networkName != null && networkName.isBlank()) {
                networkName = StringDecoder.decode("", "")
            }
            MmkvStore.putString(StringDecoder.decode("", ""), networkName)
            cancelCountdown()
            applyConsent(false)
        }
    }

    @JvmStatic
    fun handleAdjustAttribution(attr: AdjustAttribution?) {
        attr?.let {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + it)
            var networkName = it.network
            if (networkName != null && networkName.isBlank()) {
                networkName = StringDecoder.decode("", "")
            }
            MmkvStore.putString(StringDecoder.decode("", ""), networkName)
            adjustAttribution = it
            cancelCountdown()
            fetchAdjustAdid()
            // With no listener set, pendingAdjustCallback records that onAdjustCallBack(true) was
            // not delivered.
            if (sdkListener != null) {
                pendingAdjustCallback = false
                sdkListener!!.onAdjustCallBack(true)
            } else {
                pendingAdjustCallback = true
            }
            applyConsent(false)
        }
    }

    @JvmStatic
    fun fetchAdjustAdid() {
        // Adjust delivers the adid asynchronously, and setUserProfile runs with it when it
        // arrives.
        Adjust.getAdid { adid -> setUserProfile(adid) }
    }

    @JvmStatic
    fun restartCountdown() {
        if (countdownTimer != null) {
            cancelCountdown()
        }
        countdownTimer = CountdownTimer()
        countdownTimer!!.start()
        timerRunning = false
    }

    @JvmStatic
    fun cancelCountdown() {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        countdownTimer?.cancel()
    }

    @JvmStatic
    fun isAdBanned(type: AdBanType): Boolean {
        val key = StringDecoder.decode("", "") + type.adType
        return MmkvStore.getBoolean(key)
    }

    @JvmStatic
    fun setAdBanned(type: AdBanType, banned: Boolean) {
        Logger2.debug(
            Logger2.TAG,
            StringDecoder.decode("", "") +
                    type.adTypeName + StringDecoder.decode("", "") + banned
        )
        if (type == AdBanType.ALL) {
            MmkvStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.REWARD.adType,
                banned
            )
            MmkvStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.INSERT.adType,
                banned
            )
            MmkvStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.SPLASH.adType,
                banned
            )
            MmkvStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.NATIVE.adType,
                banned
            )
            MmkvStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.BANNER.adType,
                banned
            )
        }
        if ((type == AdBanType.ALL || type == AdBanType.BANNER) && banned) {
            ThreadUtils.runOnUiThread { dismissNativeBanner() }
        }
        if ((type == AdBanType.ALL || type == AdBanType.NATIVE) && banned) {
            ThreadUtils.runOnUiThread { hideAds() }
        }
        MmkvStore.putBoolean(StringDecoder.decode("", "") + type.adType, banned)
    }

    @JvmStatic
    fun getAdNetworkName(): String {
        val savedNetwork = MmkvStore.getString(StringDecoder.decode("", ""), "")
        if (!savedNetwork.isBlank()) {
            return savedNetwork
        }
        if (adjustAttribution != null) {
            val network = adjustAttribution!!.network
            if (network != null) {
                return network
            }
        }
        return MmkvStore.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    @JvmStatic
    fun scheduleDismissLoading() {
        ThreadUtils.runOnUiThread { this.dismissLoadingDialog() }
    }

    @JvmStatic
    fun startCountdown() {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        ThreadUtils.runOnUiThread { this.restartCountdown() }
    }

    @JvmStatic
    fun setUserProfile(adid: String?) {
        val network = getAdNetworkName()
        var campaign = MmkvStore.getString(StringDecoder.decode("", ""), "")
        if (campaign.isBlank()) {
            campaign = adjustAttribution?.campaign ?: ""
        }
        var creative = MmkvStore.getString(StringDecoder.decode("", ""), "")
        if (creative.isBlank()) {
            creative = adjustAttribution?.creative ?: ""
        }
        var adgroup = MmkvStore.getString(StringDecoder.decode("", ""), "")
        if (adgroup.isBlank()) {
            adgroup = adjustAttribution?.adgroup ?: ""
        }
        val uid = adid!!
        val props = JSONObject()
        try {
            props.put(StringDecoder.decode("", ""), network)
            props.put(StringDecoder.decode("", ""), campaign)
            props.put(StringDecoder.decode("", ""), creative)
            props.put(StringDecoder.decode("", ""), adgroup)
            if (!TextUtils.isEmpty(uid)) {
                props.put(StringDecoder.decode("", ""), uid)
            }
            props.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsReporter.getSdk()?.user_setOnce(props)
    }

    @JvmStatic
    fun showMediationDebugger() {
        AppLovinSdk.getInstance(application).showMediationDebugger()
    }

    @JvmStatic
    fun postShowMediationDebugger() {
        ThreadUtils.runOnUiThread { showMediationDebugger() }
    }

    @JvmStatic
    fun showBanner(adUnit: String, position: BannerPosition, visible: Boolean) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        val placement = AdType.BANNER
        AnalyticsReporter.trackStringEvent(adUnit, placement.placementId)
        bannerVisibility[adUnit] = visible
        if (sdkStarted) {
            ThreadUtils.runOnUiThread { showBannerWhenReady(adUnit, position) }
        } else {
            val code = AdErrorCode.fromCode(10000016)
            AnalyticsReporter.trackComplexEvent(adUnit, code.code, placement.placementId, code.message)
            if (sdkListener != null) {
                sdkListener!!.onBannerShowFail(adUnit, code)
            }
        }
    }

    @JvmStatic
    fun hideBanner(adUnit: String) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        if (sdkStarted) {
            ThreadUtils.runOnUiThread { removeBanner(adUnit) }
        }
    }

    @JvmStatic
    fun removeBanner(adUnit: String) {
        AdController.closeBanners(adUnit, null)
    }

    @JvmStatic
    fun hideNative(adUnit: String) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        if (sdkStarted) {
            ThreadUtils.runOnUiThread { removeNative(adUnit) }
        }
    }

    @JvmStatic
    fun removeNative(adUnit: String) {
        AdController.hideNative()
    }

    @JvmStatic
    fun showNativeAd(adUnit: String, position: NativePosition) {
        if (System.currentTimeMillis() - lastNativeShowTime < 800) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        lastNativeShowTime = System.currentTimeMillis()
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        val placement = AdType.NATIVE
        AnalyticsReporter.trackStringEvent(adUnit, placement.placementId)
        if (sdkStarted) {
            ThreadUtils.runOnUiThread { showNative(adUnit, position) }
        } else {
            val code = AdErrorCode.fromCode(10000016)
            AnalyticsReporter.trackComplexEvent(adUnit, code.code, placement.placementId, code.message)
            if (sdkListener != null) {
                sdkListener!!.onNativeShowFail(adUnit, code)
            }
        }
    }

    @JvmStatic
    fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = null
    }

    @JvmStatic
    fun postShowLoading() {
        ThreadUtils.runOnUiThread { this.showLoadingDialog() }
    }

    @JvmStatic
    fun showLoadingDialog() {
        try {
            val current = currentActivityRef.get()
            if (current != null) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(current, R.style.loading_dialog)
                }
                if (loadingDialog != null && !loadingDialog!!.isShowing) {
                    loadingDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showInterstitial(adUnit: String) {
        if (System.currentTimeMillis() - lastInterstitialShowTime < 800) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        lastInterstitialShowTime = System.currentTimeMillis()
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        val placement = AdType.INTERSTITIAL
        AnalyticsReporter.trackStringEvent(adUnit, placement.placementId)
        if (sdkStarted) {
            ThreadUtils.runOnUiThread { showInterstitialNow(adUnit) }
        } else {
            val code = AdErrorCode.fromCode(10000016)
            AnalyticsReporter.trackComplexEvent(adUnit, code.code, placement.placementId, code.message)
            if (sdkListener != null) {
                sdkListener!!.onInterstitialShowFail(adUnit, code)
            }
        }
    }

    @JvmStatic
    fun showInterstitialNow(adUnit: String) {
        AdController.showInterstitial(adUnit, true)
    }

    @JvmStatic
    fun fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener { task -> onFcmTokenReceived(task) }
    }

    @JvmStatic
    fun onFacebookInitialized() {
        val msg = StringDecoder.decode("", "")
        Logger2.debug(Logger2.TAG, msg)
    }

    @JvmStatic
    fun applyConsent(granted: Boolean) {
        if (granted) {
            privacyConsent = true
        }
        if (MmkvStore.getString(StringDecoder.decode("", ""), "").isBlank() && !timerRunning) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        if (!privacyConsent) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        if (sdkStarted) {
            return
        }
        if (sdkConfig == null) {
            loadSdkConfig()
        }
        if (sdkConfig == null) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        // Without gp_config, billing is skipped with a log; otherwise it is built only while
        // PurchaseTracker.initialized is false.
        val gpConfig = sdkConfig?.gp_config
        if (gpConfig == null) {
            Logger2.debug(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        } else if (!PurchaseTracker.initialized) {
            val cfgCheck = loadSdkConfig()
            // An empty sdk_app_id throws IllegalArgumentException out of applyConsent.
            if (TextUtils.isEmpty(cfgCheck?.sdk_app_id)) {
                Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }

            // The config lists map this way: consumableIds go into builder.productIds,
            // nonConsumableIds into subIds, and subscribeIds into consumeIds. Each product's
            // trimmed dollar_price is stored in PurchaseTracker.skuMap.
            val productIds = ArrayList<String>()
            val consumables = gpConfig.consumableIds
            if (consumables != null) {
                for (item in consumables) {
                    PurchaseTracker.skuMap[item.productId] = item.dollar_price.trim()
                    productIds.add(item.productId.trim())
                }
            }

            val subIds = ArrayList<String>()
            val nonConsumables = gpConfig.nonConsumableIds
            if (nonConsumables != null) {
                for (item in nonConsumables) {
                    PurchaseTracker.skuMap[item.productId] = item.dollar_price.trim()
                    subIds.add(item.productId.trim())
                }
            }

            // Entries in productMap mark empty groups: one is set when productIds and subIds are
            // both empty, another when consumeIds is empty.
            if (productIds.isEmpty() && subIds.isEmpty()) {
                PurchaseTracker.productMap[StringDecoder.decode("", "")] = true
            }

            val consumeIds = ArrayList<String>()
            val subscribes = gpConfig.subscribeIds
            if (subscribes != null) {
                for (item in subscribes) {
                    PurchaseTracker.skuMap[item.productId] = item.dollar_price.trim()
                    consumeIds.add(item.productId.trim())
                }
            }

            if (consumeIds.isEmpty()) {
                PurchaseTracker.productMap[StringDecoder.decode("", "")] = true
            }

            // With all three lists empty, billing is disabled and PurchaseTracker.initialized
            // stays false, so every later call runs this block again.
            if (subIds.isEmpty() && consumeIds.isEmpty() && productIds.isEmpty()) {
                Logger2.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                PurchaseTracker.enabled = false
            } else {
                PurchaseTracker.enabled = true
                val builder = BillingBuilder(application)
                builder.productIds = productIds
                builder.subIds = subIds
                builder.consumeIds = consumeIds
                // Purchases are acknowledged automatically, and errors go to PurchaseErrorHandler.
                // Setting initialized last keeps this block from running again.
                builder.autoAck = true
                val tracker = builder.build()
                PurchaseTracker.billingManager = tracker
                tracker.listener = PurchaseErrorHandler
                PurchaseTracker.initialized = true
            }
        }

        val current = currentActivityRef.get()
        // Without a current activity nothing below runs, and sdkStarted stays false.
        if (current != null) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            val cfg = sdkConfig!!
            // The list always starts with one entry that has a blank appKey and gets exactly one
            // more. That entry uses max_appKey when resolveSdkType matches the StringDecoder value
            // and is_appKey otherwise. The resolved type is also set as an analytics super
            // property.
            val allBusinessList = arrayListOf(BusinessBean(StringDecoder.decode("", ""), ""))
            val mediationType = AdSdkState.resolveSdkType()
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + mediationType)
            val obj = JSONObject()
            obj.put(StringDecoder.decode("", ""), mediationType)
            TDAnalytics.setSuperProperties(obj)
            if (StringDecoder.decode("", "") == mediationType) {
                allBusinessList.add(
                    BusinessBean(StringDecoder.decode("", ""), cfg.ad_config.max_appKey.trim())
                )
            } else {
                allBusinessList.add(
                    BusinessBean(StringDecoder.decode("", ""), cfg.ad_config.is_appKey.trim())
                )
            }

            for (bean in allBusinessList) {
                // An entry whose name matches one of the three adapters is stored in
                // AdController.adapters under that name and loaded with the activity and its
                // appKey. Unmatched names are skipped.
                val adapter: MediationAdapter? = when (bean.name) {
                    StringDecoder.decode("", "") -> TertiaryMediationAdapter
                    StringDecoder.decode("", "") -> SecondaryMediationAdapter
                    StringDecoder.decode("", "") -> PrimaryMediationAdapter
                    else -> null
                }
                if (adapter != null) {
                    AdController.adapters[bean.name] = adapter
                }
                adapter?.loadAd(current, bean.appKey)
            }

            // Each configured ID list is registered with AdController as AdConfigBeans of its ad
            // type, and a null list registers nothing.
            val adConfig = cfg.ad_config
            val splashIds = adConfig.splashIds
            if (splashIds != null) {
                for (adId in splashIds) {
                    AdController.registerConfig(
                        AdConfigBean(
                            StringDecoder.decode("", ""), AdType.SPLASH,
                            adId.ad_type, adId.ad_pos, adId.is_low
                        )
                    )
                }
            }

            val bannerIds = adConfig.bannerIds
            if (bannerIds != null) {
                for (adId in bannerIds) {
                    AdController.registerConfig(
                        AdConfigBean(
                            StringDecoder.decode("", ""),
                            if (adId.ad_type == StringDecoder.decode("", "")) {
                                AdType.BANNER_PRIMARY
                            } else {
                                AdType.BANNER
                            },
                            adId.ad_type, adId.ad_pos, adId.is_low
                        )
                    )
                }
            }

            val rewardIds = adConfig.rewardIds
            if (rewardIds != null) {
                for (adId in rewardIds) {
                    AdController.registerConfig(
                        AdConfigBean(
                            StringDecoder.decode("", ""), AdType.REWARD,
                            adId.ad_type, adId.ad_pos, adId.is_low
                        )
                    )
                }
            }

            val interIds = adConfig.interIds
            if (interIds != null) {
                for (adId in interIds) {
                    AdController.registerConfig(
                        AdConfigBean(
                            StringDecoder.decode("", ""), AdType.INTERSTITIAL,
                            adId.ad_type, adId.ad_pos, adId.is_low
                        )
                    )
                }
            }

            val nativeIds = adConfig.nativeIds
            if (nativeIds != null) {
                for (adId in nativeIds) {
                    AdController.registerConfig(
                        AdConfigBean(
                            StringDecoder.decode("", ""), AdType.NATIVE,
                            adId.ad_type, adId.ad_pos, adId.is_low
                        )
                    )
                }
            }

            // Set only after all registration. From here on, the show methods pass requests
            // through and later applyConsent calls return early.
            sdkStarted = true
            // Runs only when pendingIntent is set. On API 33 and up, the user flag is set if the
            // permission is already held; otherwise the permission is requested with request code
            // 999 and the flag is not set here. Below API 33 the flag is set directly.
            if (pendingIntent != null) {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(
                            current,
                            StringDecoder.decode("", "")
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        AnalyticsReporter.setUserFlag(true)
                    } else {
                        ActivityCompat.requestPermissions(
                            current,
                            arrayOf(StringDecoder.decode("", "")),
                            999
                        )
                    }
                } else {
                    AnalyticsReporter.setUserFlag(true)
                }
            }
        }
    }

    @JvmStatic
    fun requestReview(activity: Activity) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        ThreadUtils.runOnUiThread { showReview(activity) }
    }

    @JvmStatic
    fun showReview(activity: Activity) {
        ReviewHelper.requestReview(activity)
    }

    @JvmStatic
    fun initFacebook() {
        try {
            val facebookAppId = AppUtils.getMetaData(application, StringDecoder.decode("", ""))
            if (!TextUtils.isEmpty(facebookAppId) &&
                StringDecoder.decode("", "") != facebookAppId
            ) {
                FacebookSdk.sdkInitialize(application) { onFacebookInitialized() }
                AppEventsLogger.activateApp(application)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setUserScene(event: String, value: Int, params: String?) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        ThreadUtils.runOnUiThread { trackAdEvent(event, value, params) }
    }

    @JvmStatic
    fun trackAdEvent(event: String, value: Int, params: String?) {
        if (event != StringDecoder.decode("", "")) {
            ForegroundTracker.currentTag = event
        }
        if (event == StringDecoder.decode("", "")) {
            ForegroundTracker.level = value
        }
        Logger2.debug(
            Logger2.TAG,
            StringDecoder.decode("", "") + event + StringDecoder.decode("", "") + ForegroundTracker.level +
                    StringDecoder.decode("", "") + params
        )
        when (event) {
            // This event shows the bottom native ad and tracks a level event. It also sends an
            // Adjust event when configMap holds a token for the level key, and a Facebook value
            // event once per level key.
            StringDecoder.decode("", "") -> {
                AdController.showNative(StringDecoder.decode("", ""), false, NativePosition.Bottom)
                trackLevelEvent(StringDecoder.decode("", ""), params)
                // The keys join a fixed prefix with the current level, so each level maps to its
                // own Adjust token and its own Facebook value.
                val adjustKey = StringDecoder.decode("", "") + ForegroundTracker.level
                val adjustTokens = AdSdkState.configMap
                if (adjustTokens != null && adjustTokens.containsKey(adjustKey)) {
                    Adjust.trackEvent(AdjustEvent(AdSdkState.configMap?.get(adjustKey)))
                }
                val facebookKey = StringDecoder.decode("", "") + ForegroundTracker.level
                val facebookValues = AdSdkState.extraParams
                if (facebookValues != null && facebookValues.containsKey(facebookKey)) {
                    // A missing value falls back to 0.0.
                    val amount = AdSdkState.extraParams?.get(facebookKey) ?: 0.0
                    // If Facebook isn't initialized, the method returns without logging or marking
                    // the event.
                    if (!FacebookSdk.isInitialized()) {
                        Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
                        return
                    }
                    // Each value event is sent to Facebook only once
                    if (MmkvStore.getBoolean(StringDecoder.decode("", "") + facebookKey)) {
                        Logger2.debug(
                            Logger2.TAG,
                            StringDecoder.decode("", "") + facebookKey + StringDecoder.decode("", "") +
                                    amount + StringDecoder.decode("", "")
                        )
                        return
                    }
                    // The event is logged only while an activity is alive. The sent flag below is
                    // written in both cases, so the event is not attempted again.
                    if (currentActivityRef.get() != null) {
                        val bundle = Bundle()
                        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        facebookLogger?.logEvent(facebookKey, amount, bundle)
                    }
                    MmkvStore.putBoolean(StringDecoder.decode("", "") + facebookKey, true)
                    Logger2.debug(
                        Logger2.TAG,
                        StringDecoder.decode("", "") + facebookKey + StringDecoder.decode("", "") +
                                amount + StringDecoder.decode("", "")
                    )
                }
            }

            StringDecoder.decode("", "") -> {
                // Hides the native ad and closes banners before tracking the level event.
                AdController.hideNative()
                AdController.closeBanners(StringDecoder.decode("", ""), null)
                trackLevelEvent(StringDecoder.decode("", ""), params)
            }

            StringDecoder.decode("", "") -> {
                AdController.showNative(StringDecoder.decode("", ""), false, NativePosition.Bottom)
                trackLevelEvent(StringDecoder.decode("", ""), params)
            }

            StringDecoder.decode("", "") -> {
                trackLevelEvent(StringDecoder.decode("", ""), params)
            }

            StringDecoder.decode("", "") -> {
                trackLevelEvent(StringDecoder.decode("", ""), params)
            }

            StringDecoder.decode("", "") -> {
                // Only records elapsedTime and tracks nothing.
                ForegroundTracker.elapsedTime = System.currentTimeMillis()
            }

            StringDecoder.decode("", "") -> {
                // Shows an interstitial with the false flag and tracks the event. It then resets
                // startTime, so later trackLevelEvent durations count from this point.
                AdController.showInterstitial(StringDecoder.decode("", ""), false)
                trackLevelEvent(StringDecoder.decode("", ""), params)
                ForegroundTracker.startTime = System.currentTimeMillis()
                ForegroundTracker.elapsedTime = System.currentTimeMillis()
            }

            StringDecoder.decode("", "") -> {
                // Resets both session timers, closes the last banner with
                // BottomBannerHideCallback, sets the level as a super property and tracks the
                // event with the extra params. JSON errors are printed.
                ForegroundTracker.startTime = System.currentTimeMillis()
                ForegroundTracker.elapsedTime = System.currentTimeMillis()
                AdController.closeBanners(AdController.lastBannerPlacement, BottomBannerHideCallback())
                val level = ForegroundTracker.level
                val superProperties = JSONObject()
                superProperties.put(StringDecoder.decode("", ""), level)
                TDAnalytics.setSuperProperties(superProperties)
                try {
                    val properties = JSONObject()
                    properties.put(StringDecoder.decode("", ""), level)
                    appendParams(properties, params)
                    AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), properties)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Tracks an event with the current level, the seconds since the session start and the extra params
    private fun trackLevelEvent(eventName: String, params: String?) {
        val level = ForegroundTracker.level
        // Integer division truncates the seconds: with startTime 10_000 and a current time of
        // 75_500, the duration is 65_500 / 1000 = 65.
        val duration = (System.currentTimeMillis() - ForegroundTracker.startTime) / 1000L
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level)
            properties.put(StringDecoder.decode("", ""), duration)
            appendParams(properties, params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsReporter.getSdk()?.track(eventName, properties)
    }

    // Copies every key of the JSON object in params into target
    private fun appendParams(target: JSONObject, params: String?) {
        if (params != null && params.isNotBlank()) {
            try {
                val extra = JSONObject(params)
                val keys = extra.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // A key that is already in target, including the one used for the level, is
                    // replaced by the value from params.
                    target.put(key, extra.get(key))
                }
            } catch (e: JSONException) {
                // Invalid JSON fails in the JSONObject constructor, so nothing is copied and the
                // error is logged.
                e.printStackTrace()
                Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            }
        }
    }

    @JvmStatic
    fun hideAds() {
        AdController.hideNative()
    }

    @JvmStatic
    fun dismissNativeBanner() {
        AdController.closeBanners(AdController.lastBannerPlacement, null)
    }

    @JvmStatic
    fun isMainProcess(wrapper: ContextWrapper): Boolean {
        val currentPid = android.os.Process.myPid()
        val ams = wrapper.getSystemService(StringDecoder.decode("", "")) as ActivityManager
        val processes = ams.runningAppProcesses ?: return false
        for (info in processes) {
            if (info.pid == currentPid) {
                val pkg = wrapper.packageName
                if (pkg == info.processName) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun onFcmTokenReceived(task: Task<String>) {
        if (!task.isSuccessful()) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + task.getException())
            return
        }

        val token: String? = task.getResult()
        val logMsg = StringDecoder.decode("", "")
        Logger2.debug(Logger2.TAG, logMsg + token)
        TokenSyncManager.startSync(token!!)
    }

    @JvmStatic
    fun showBannerWhenReady(adUnit: String, position: BannerPosition) {
        if (!AdController.lastBannerPlacement.isBlank()) {
            AdController.closeBanners(AdController.lastBannerPlacement, BannerCallback(adUnit, position))
        } else {
            AdController.showBanner(adUnit, position, true)
        }
    }

    @JvmStatic
    fun showNative(adUnit: String, position: NativePosition) {
        AdController.showNative(adUnit, true, position)
    }

    @JvmStatic
    fun showRewardVideo(adUnit: String) {
        if (System.currentTimeMillis() - lastRewardShowTime < 800) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        lastRewardShowTime = System.currentTimeMillis()
        val msg = StringDecoder.decode("", "")
        Logger2.debug(Logger2.TAG, msg)
        val placement = AdType.REWARD
        val id = placement.placementId
        AnalyticsReporter.trackStringEvent(adUnit, id)
        if (sdkStarted) {
            postShowLoading()
            ThreadUtils.runOnUiThread { showRewardVideoNow(adUnit) }
        } else {
            val code = AdErrorCode.fromCode(10000016)
            val pid = placement.placementId
            AnalyticsReporter.trackComplexEvent(adUnit, code.code, pid, code.message)
            if (sdkListener != null) {
                sdkListener!!.onRewardVideoShowFail(adUnit, code)
            }
        }
    }

    @JvmStatic
    fun showRewardVideoNow(unit: String) {
        if (isAdBanned(AdBanType.REWARD)) {
            val code = AdErrorCode.fromCode(10000012)
            Logger2.error(
                Logger2.TAG,
                StringDecoder.decode("", "") + unit + StringDecoder.decode("", "") + code.message
            )
            val placement = AdType.REWARD
            AnalyticsReporter.trackComplexEvent(unit, code.code, placement.placementId, code.message)
            if (sdkListener != null) {
                sdkListener!!.onRewardVideoClose(unit, true)
            }
            scheduleDismissLoading()
        } else {
            AdCache.fetchAdsWithCallback(AdType.REWARD, 3, SdkInitRewardCallback(unit), true)
        }
    }

    @JvmStatic
    fun openTestSuite() {
        ThreadUtils.runOnUiThread { launchTestSuite() }
    }

    @JvmStatic
    fun launchTestSuite() {
        MmkvStore.putBoolean(StringDecoder.decode("", ""), true)
        LevelPlay.launchTestSuite(application)
    }

    @JvmStatic
    fun openTestPanel() {
        val msg = StringDecoder.decode("", "")
        Logger2.debug(Logger2.TAG, msg)
        ThreadUtils.runOnUiThread { startTestPanel() }
    }

    @JvmStatic
    fun startTestPanel() {
        val activity = currentActivityRef.get()
        if (activity != null) {
            startActivitySafely(activity, Intent(activity, TestPanelActivity::class.java))
        }
    }

    @JvmStatic
    fun handlePushIntent(intent: Intent) {
        val message = intent.getStringExtra(StringDecoder.decode("", ""))?.takeIf { it.isNotBlank() }
        if (message != null) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + message)
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), message)
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (sdkListener != null) {
                sdkListener!!.onPushMessageClick(message)
            }
        }
    }

    @JvmStatic
    fun startActivitySafely(activity: Activity, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        activity.startActivity(intent)
    }
}
