/*
 * Exposes the public facade of an ads, billing and analytics SDK as a single Kotlin object, with
 * nearly every call forwarded to AdSdkManager, PurchaseTracker, StrategyLoader, MmkvStore or
 * device utilities. The facade holds no fields of its own: shared state such as
 * AdSdkManager.application, appAttached, sdkListener, currentActivityRef and lastTrackTime lives
 * in those singletons. The expected order is init with the Application first, then
 * registerSdkListener from the Activity, which finishes setup only once appAttached is true. After
 * that point it starts consent, launch-intent handling and network monitoring, and the vibration
 * and GAID calls also wait for appAttached. Purchase and subscribe share an 800 ms tap guard and
 * report a not-ready billing client through the listener, while onDestroy ends the billing
 * connection and stops monitoring.
 */
package com.evlaLin.mediation.sdk

import StrDecryptor.StringDecoder
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.AdInitCallback
import app.ads.LookupStringHelper
import app.ads.StringAppendAndBuild

import billing.PurchaseTracker

import app.network.NetworkMonitor
import app.network.UnAckOrderFetcher
import app.network.acknowledgePurchase
import app.network.StrategyLoader

import app.region.ConsentManager

import app.util.AnalyticsReporter
import app.util.DeviceId
import app.util.MmkvStore
import app.util.ScreenUtils
import app.util.Logger2 as SdkLog
import app.util.TimeUtil
import app.util.VibratorUtils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.ironsource.mediationsdk.IronSource
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import java.lang.ref.SoftReference

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 【模块说明】：外部调用 SDK 的核心入口与统一调度类。
 * Wonder Game Sdk 对外的所有接口集中在此类中。
 */
object EvlaLinSdk {

    /**
     * 【广告】：展示插屏广告。
     */
    fun showInterAd(adScene: String) {
        AdSdkManager.showInterstitial(adScene)
    }

    /**
     * 【广告】：展示激励视频广告。
     */
    fun showRewardAd(adScene: String) {
        AdSdkManager.showRewardVideo(adScene)
    }

    /**
     * 【广告】：展示原生广告。
     * @param adScene 广告场景
     * @param nativePosition 原生广告展示位置
     */
    fun showNative(adScene: String, nativePosition: NativePosition) {
        AdSdkManager.showNativeAd(adScene, nativePosition)
    }

    /**
     * 【广告】：隐藏原生广告。
     * @param adScene 广告场景
     */
    fun hideNative(adScene: String) {
        AdSdkManager.hideNative(adScene)
    }

    /**
     * 【广告】：展示 Banner 广告。
     */
    fun showBannerAd(adScene: String, bannerPosition: BannerPosition, isShortDeviceCheck: Boolean) {
        AdSdkManager.showBanner(adScene, bannerPosition, isShortDeviceCheck)
    }

    /**
     * 【广告】：隐藏 Banner 广告。
     */
    fun hideBannerAd(adScene: String) {
        AdSdkManager.hideBanner(adScene)
    }

    /**
     * 【评价】：请求应用内评价弹窗。
     */
    fun requestReview(activity: Activity) {
        AdSdkManager.requestReview(activity)
    }

    /**
     * 【广告】：查询指定类型的广告是否已被移除。
     */
    fun isRemoveAd(adBanType: AdBanType): Boolean {
        return AdSdkManager.isAdBanned(adBanType)
    }

    /**
     * 【广告】：设置指定类型的广告是否移除。
     */
    fun setRemoveAd(adBanType: AdBanType, isRemoveAd: Boolean) {
        AdSdkManager.setAdBanned(adBanType, isRemoveAd)
    }

    /**
     * 【广告】：开启或关闭插屏广告的场景时间间隔控制。
     */
    fun setInterTimeSceneEnable(isEnable: Boolean) {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", "") + isEnable)
        // The switch is stored on AdController as autoRefreshEnabled, not in this object, so trace
        // that field to see where interstitial scene timing reads it.
        AdController.autoRefreshEnabled = isEnable
    }

    /**
     * 【用户】：设置用户当前场景、等级及附加参数（JSON 字符串）。
     */
    fun setUserScene(scene: String, level: Int, paramsJsonStr: String?) {
        AdSdkManager.setUserScene(scene, level, paramsJsonStr)
    }

    /**
     * 【广告】：打开 MAX 聚合调试面板。
     */
    fun showMaxMediationDebugger() {
        AdSdkManager.postShowMediationDebugger()
    }

    /**
     * 【广告】：打开 IronSource 聚合调试面板。
     */
    fun showISMediationDebugger() {
        AdSdkManager.openTestSuite()
    }

    /**
     * 【调试】：打开测试面板。
     */
    fun showTestPanel() {
        AdSdkManager.openTestPanel()
    }

    /**
     * 【设备】：判断当前设备是否为短屏设备。
     */
    fun isShortDevice(activity: Activity): Boolean {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        // The answer is whatever ScreenUtils.isScreenRatioOk returns; the ratio rule that defines
        // a short device is decided there.
        return ScreenUtils.isScreenRatioOk(activity)
    }

    /**
     * 初始化 SDK，仅在主进程中执行完整初始化。
     */
    fun init(application: Application) {
        // The Application is stored before the process check, so secondary processes also get
        // AdSdkManager.application set, but only the main process runs the full init.
        AdSdkManager.application = application
        if (AdSdkManager.isMainProcess(application)) {
            AdSdkManager.init(application)
        }
    }

    /**
     * 缓存 Firebase 推送消息拉起时传入的 Intent。
     */
    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        // Only the Intent is kept, in AdSdkManager.pendingIntent; the activity parameter is not
        // read.
        AdSdkManager.pendingIntent = messageIntent
    }

    /**
     * 【日志】：启用或者关闭 SDK 的调试日志。
     */
    fun setOpenLog(isOpenLog: Boolean) {
        AdSdkManager.verboseLogging = isOpenLog
    }

    /**
     * 【配置】：请求游戏配置。
     */
    fun requestGameConfig() {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        // Each call starts a strategy load; registerSdkListener also calls loadStrategies when
        // StrategyLoader.isLoaded is true.
        StrategyLoader.loadStrategies()
    }

    /**
     * 【内购】：发起商品购买。
     */
    fun purchase(activity: Activity, productId: String) {
        // 拦截防重复过快点击 800ms
        if (System.currentTimeMillis() - AdSdkManager.lastTrackTime < 800) {
            SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
            return
        }
        // The timestamp is shared with subscribe, so either call blocks the other for 800 ms.
        // Example: a tap at 1000 ms sets lastTrackTime, a tap at 1500 ms gives 500 < 800 and
        // returns with no listener callback, and a tap at 1900 ms proceeds.
        AdSdkManager.lastTrackTime = System.currentTimeMillis()

        SdkLog.debug(SdkLog.TAG, StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), productId))

        // Loading is shown before the readiness check; the not-ready branch schedules its
        // dismissal before reporting failure.
        AdSdkManager.postShowLoading()
        if (PurchaseTracker.initialized) {
            // sessionId records the product being bought. The !! on billingManager assumes
            // initialized implies a non-null manager; otherwise this throws NullPointerException.
            PurchaseTracker.sessionId = productId
            val billingManager = PurchaseTracker.billingManager!!
            // The analytics event is sent before startPurchase, so it is recorded even when the
            // billing flow later fails.
            AnalyticsReporter.trackFlagEvent(productId, false)
            billingManager.startPurchase(activity, productId)
            PurchaseTracker.checkBlockedSkus()
        } else {
            // 计费未就绪时直接回调失败
            AdSdkManager.scheduleDismissLoading()
            // sdkListener is optional; if registerSdkListener has not set one, the failure is
            // dropped after the dismissal is scheduled.
            AdSdkManager.sdkListener?.onPurchaseFail(
                productId,
                BillingCode.CODE_CLIENT_NOT_READY,
                ErrorType.CLIENT_NOT_READY.toString(),
                BillingCode.getMessageByCode(BillingCode.CODE_CLIENT_NOT_READY)
            )
        }
    }

    /**
     * 【内购】：发起商品订阅。
     */
    fun subscribe(activity: Activity, productId: String) {
        // 拦截防重复过快点击 800ms
        if (System.currentTimeMillis() - AdSdkManager.lastTrackTime < 800) {
            SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
            return
        }
        AdSdkManager.lastTrackTime = System.currentTimeMillis()

        SdkLog.debug(SdkLog.TAG, StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), productId))

        // Unlike purchase, this path neither shows loading nor calls trackFlagEvent. The not-ready
        // branch still calls scheduleDismissLoading and onPurchaseFail, so subscription failures
        // reach the same callback as purchase failures.
        if (PurchaseTracker.initialized) {
            PurchaseTracker.sessionId = productId
            val billingManager = PurchaseTracker.billingManager!!
            billingManager.startSubscribe(activity, productId)
            PurchaseTracker.checkBlockedSkus()
        } else {
            AdSdkManager.scheduleDismissLoading()
            AdSdkManager.sdkListener?.onPurchaseFail(
                productId,
                BillingCode.CODE_CLIENT_NOT_READY,
                ErrorType.CLIENT_NOT_READY.toString(),
                BillingCode.getMessageByCode(BillingCode.CODE_CLIENT_NOT_READY)
            )
        }
    }

    /**
     * 【内购】：判断指定商品的订阅是否有效。
     */
    fun isSubscribeValid(productId: String): Boolean {
        // Valid here means only that the product appears in subscriptionList; this method checks
        // no expiry. Example: with products a and b listed, b returns true and c returns false,
        // and an empty list returns false.
        val subscriptionList = PurchaseTracker.subscriptionList
        if (!subscriptionList.isEmpty()) {
            for (purchaseInfo in subscriptionList) {
                if (productId == purchaseInfo.product) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 处理 Activity 收到的新 Intent。
     */
    fun onNewIntent(intent: Intent) {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        // registerSdkListener uses the same handler for the launch Intent, so later intents take
        // the same path.
        AdSdkManager.handlePushIntent(intent)
    }

    /**
     * Activity 结果回调，目前不做处理。
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * 拉取未确认的订单列表。
     */
    fun requestUnAckOrderList() {
        // A new IO-dispatcher scope is created on each call and not kept, so repeated calls start
        // independent fetches that nothing here can cancel.
        CoroutineScope(Dispatchers.IO).launch {
            UnAckOrderFetcher().fetch()
        }
    }

    /**
     * 【内购】：确认购买订单。
     */
    fun ackPurchase(purchaseToken: String) {
        // The token leaves the local session cache before the network acknowledgement runs, so the
        // removal stands even if acknowledgePurchase later fails.
        PurchaseTracker.sessionCache.remove(purchaseToken)

        CoroutineScope(Dispatchers.IO).launch {
            acknowledgePurchase(purchaseToken)
        }
    }

    /**
     * 判断非消耗型商品是否已购买（读取本地 MMKV 记录）。
     */
    fun isNonConsumablePurchased(productId: String): Boolean {
        // The MMKV key is built from productId, so each non-consumable product has its own stored
        // boolean.
        return MmkvStore.getBoolean(StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), productId))
    }

    /**
     * Activity 暂停时通知 IronSource。
     */
    fun onPause(activity: Activity) {
        // The host Activity must forward its own pause and resume here for IronSource to see them.
        IronSource.onPause(activity)
    }

    /**
     * Activity 恢复时通知 IronSource。
     */
    fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    /**
     * 释放资源：断开计费连接并停止相关任务。
     */
    fun onDestroy() {
        // The countdown is cancelled first. The billing connection is ended only when billing is
        // initialized, a client exists and it reports isReady. Network monitoring stops in every
        // case.
        AdSdkManager.cancelCountdown()
        if (PurchaseTracker.initialized) {
            val billingManager = PurchaseTracker.billingManager!!
            if (billingManager.billingClient != null) {
                if (billingManager.billingClient!!.isReady) {
                    billingManager.log(StringDecoder.decode("", ""))
                    billingManager.billingClient!!.endConnection()
                }
            }
        }
        NetworkMonitor.stopMonitoring()
    }

    /**
     * 处理权限请求结果（请求码 999）。
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 999 is handled; other codes are ignored. An empty grantResults counts
        // as denied, and only the first permission's result sets the user flag.
        if (999 == requestCode) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
                AnalyticsReporter.setUserFlag(false)
            } else {
                AnalyticsReporter.setUserFlag(true)
                SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * 注册 SDK 回调监听，并完成与 Activity 相关的初始化。
     */
    fun registerSdkListener(activity: Activity, listener: EvlaLinSdkListener) {
        // The Activity is stored as a SoftReference before the process check, so non-main
        // processes also update it. The GC may clear the reference under memory pressure, and the
        // null check below handles that.
        AdSdkManager.currentActivityRef = SoftReference(activity)
        if (AdSdkManager.isMainProcess(activity)) {
            // The listener is set before the appAttached check, so it is kept even when setup
            // returns early. Calling again once the app is attached completes the rest.
            AdSdkManager.sdkListener = listener
            // Ensure app is attached before proceeding
            if (!AdSdkManager.appAttached) {
                SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
                return
            }
            // Store current activity for later use
            AdSdkManager.currentActivityRef = SoftReference(activity)
            val decodedString = StringDecoder.decode("", "")
            val tag = SdkLog.TAG
            SdkLog.debug(tag, decodedString)
            // Create the Facebook event logger
            if (FacebookSdk.isInitialized()) {
                AdSdkManager.facebookLogger = AppEventsLogger.newLogger(activity)
            }
            // An Adjust result recorded before any listener existed is delivered here once. The
            // flag is cleared first, so re-registering does not repeat the callback.
            if (AdSdkManager.pendingAdjustCallback) {
                AdSdkManager.pendingAdjustCallback = false
                AdSdkManager.sdkListener?.onAdjustCallBack(true)
            }
            // Strategies are reloaded here only when StrategyLoader.isLoaded is already true.
            if (StrategyLoader.isLoaded) {
                StrategyLoader.loadStrategies()
            }
            // Initialize SDK on first registration
            if (!AdSdkManager.sdkInitialized) {
                // The flag is set before consent is requested, so later registrations, for example
                // after the Activity is recreated, skip this block while sdkInitialized stays
                // true.
                AdSdkManager.sdkInitialized = true
                SdkLog.debug(tag, StringDecoder.decode("", ""))
                // This reads back the SoftReference set above; a cleared reference skips the
                // consent request.
                val currentActivity = AdSdkManager.currentActivityRef.get()
                if (currentActivity != null) {
                    // 同意流程结束后只初始化一次广告
                    ConsentManager.requestConsent(currentActivity, AdInitCallback(Ref.BooleanRef(), currentActivity))
                }
            }

            // 统一处理启动 Intent
            AdSdkManager.handlePushIntent(activity.intent)
            // This runs on every registration that passes the checks above and is paired with
            // stopMonitoring in onDestroy.
            NetworkMonitor.startMonitoring()
        } else {
            SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        }
    }

    /**
     * 【设备】：震动指定的毫秒数。
     */
    fun vibrate(milliseconds: Long) {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        if (!AdSdkManager.appAttached) {
            SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        } else {
            // The Application stored by init is used instead of an Activity, so vibration does not
            // depend on which Activity is current; before attach the call only logs.
            VibratorUtils.vibrate(AdSdkManager.application, milliseconds)
        }
    }

    /**
     * 【设备】：按模式震动设备（pattern）。
     */
    fun vibrate(pattern: LongArray, repeat: Int) {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        if (!AdSdkManager.appAttached) {
            SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        } else {
            VibratorUtils.vibrateWithPattern(AdSdkManager.application, pattern, repeat)
        }
    }

    /**
     * 【设备】：取消并立即停止震动。
     */
    fun vibrateCancel() {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        if (!AdSdkManager.appAttached) {
            SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        } else {
            VibratorUtils.cancelVibration(AdSdkManager.application)
        }
    }

    /**
     * 获取 GAID，SDK 未就绪时返回空字符串。
     */
    fun getGaId(): String {
        val decodedString = StringDecoder.decode("", "")
        val tag: String = SdkLog.TAG
        SdkLog.debug(tag, decodedString)
        var result: String = ""
        if (!AdSdkManager.appAttached) {
            SdkLog.debug(tag, StringDecoder.decode("", ""))
        } else {
            // A null DeviceId.deviceId also gives an empty string, so callers see the same result
            // as before attach.
            result = DeviceId.deviceId ?: ""
        }
        return result
    }

    /**
     * 【核心信息】：获取 network 名称。
     */
    fun getNetwork(): String {
        return AdSdkManager.getAdNetworkName()
    }

    /**
     * 【核心数据】：获取累计支付总额（经由 MMKV 读取）。
     */
    fun getPayTotalDollars(): Float {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        val key = StringDecoder.decode("", "")
        var result = 0f
        val mmkv = MmkvStore.mmkv
        // A null MmkvStore.mmkv gives 0f, the same value as a missing key, because decodeFloat is
        // given 0f as its default.
        if (mmkv != null) {
            result = mmkv.decodeFloat(key, 0f)
        }
        return result
    }

    /**
     * 【核心数据】：获取自安装当天起计算的安装天数。
     */
    fun getInstallDays(): Int {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))
        val key = StringDecoder.decode("", "")

        // A missing install time defaults to the current time in seconds, so a fresh install
        // reports 0 days.
        val installTime = MmkvStore.getLong(key, System.currentTimeMillis() / 1000)
        val currentTime = System.currentTimeMillis() / 1000
        val installDayStart = TimeUtil.startOfDay(installTime)
        val currentDayStart = TimeUtil.startOfDay(currentTime)
        // Both values are in seconds and pass through TimeUtil.startOfDay before the difference is
        // divided by 86400 and truncated to Int. Example: day starts 172800 s apart give 2.
        val currentDayDiff = ((currentDayStart - installDayStart) / 86400).toInt()
        // A negative difference, such as when the device clock is earlier than the stored install
        // time, is clamped to 0.
        return if (currentDayDiff < 0) 0 else currentDayDiff
    }

    /**
     * 【国家字段】：获取本地缓存的国家码。
     */
    fun getCountryCode(): String {
        SdkLog.debug(SdkLog.TAG, StringDecoder.decode("", ""))

        // The result comes entirely from LookupStringHelper.decodeThenCombine reading MmkvStore;
        // nothing is computed in this method.
        return LookupStringHelper.decodeThenCombine(
            "", "", MmkvStore, ""
        )
    }

    /**
     * 【内购】：获取全部购买记录（内购与订阅）。
     */
    fun getPurchaseInfoList(): List<PurchaseInfo> {
        val resultList = ArrayList<PurchaseInfo>()
        // Purchases come first, then subscriptions, in a new ArrayList, so adding to or removing
        // from the returned list leaves PurchaseTracker's lists unchanged.
        if (!PurchaseTracker.purchaseList.isEmpty()) {
            resultList.addAll(PurchaseTracker.purchaseList)
        }
        if (!PurchaseTracker.subscriptionList.isEmpty()) {
            resultList.addAll(PurchaseTracker.subscriptionList)
        }
        return resultList
    }

    /**
     * 【外部信息】：获取 SDK 版本名。
     */
    fun getSDKVersionName(context: Context): String {
        // The version comes from a string resource, so it follows the packaged resources rather
        // than any value in code.
        return context.getString(R.string.wonder_os_google_version)
    }

    /**
     * 【归因参数】：获取 adgroup。
     */
    fun getAdgroup(): String {
        val emptyStr = ""

        // Try the locally stored value first
        var adgroup = LookupStringHelper.decodeThenCombine(
            emptyStr, emptyStr, MmkvStore, emptyStr
        )
        // isBlank treats a whitespace-only stored value as missing. If the Adjust attribution or
        // its adgroup is null, the elvis return gives the empty string.
        if (adgroup.isBlank()) {
            // Fall back to the Adjust attribution
            adgroup = AdSdkManager.adjustAttribution?.adgroup ?: return emptyStr
        }
        return adgroup
    }

    /**
     * 【归因参数】：获取 campaign。
     */
    fun getCampaign(): String {
        val emptyStr = ""

        var campaign =
            LookupStringHelper.decodeThenCombine(emptyStr, emptyStr, MmkvStore, emptyStr)
        if (campaign.isBlank()) {
            // Same fallback as getAdgroup: the stored value if not blank, otherwise the Adjust
            // campaign, otherwise the empty string.
            campaign = AdSdkManager.adjustAttribution?.campaign ?: return emptyStr
        }
        return campaign
    }

    /**
     * 【归因参数】：获取 creative。
     */
    fun getCreative(): String {
        val emptyStr = ""

        var creative =
            LookupStringHelper.decodeThenCombine(emptyStr, emptyStr, MmkvStore, emptyStr)
        if (creative.isBlank()) {
            // Same fallback as getAdgroup, using the Adjust creative field.
            creative = AdSdkManager.adjustAttribution?.creative ?: return emptyStr
        }
        return creative
    }

    /**
     * 【内购】：获取商品信息列表。
     */
    fun getProductList(): List<ProductInfo> {
        // No readiness check is made; the caller gets whatever PurchaseTracker.productInfos holds
        // at call time.
        return PurchaseTracker.productInfos
    }
}
