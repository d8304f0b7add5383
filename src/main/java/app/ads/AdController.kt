/*
 * Decides whether a splash, interstitial, banner or native ad may be shown for a named scene, and
 * when it may, asks AdCache for ads and passes them to a show action or binds banner slots
 * directly. The show methods share a pattern. Each picks the scene's strategy from AdSdkState and
 * falls back to a cached one. It stops if the scene is registered but switched off or the ad type
 * is banned, and then applies the strategy's conditions read through condValue. Every rejection is
 * reported to AnalyticsReporter with an error code; the interstitial, banner and native paths also
 * tell the SDK listener, but only for silent requests. The singleton's fields hold banner and
 * native state that closeBanners and hideNative later undo, and the splash and interstitial paths
 * also keep counters in MmkvStore.
 */
package app.ads

import ad.report.AdSlot
import ad.report.BannerAd
import ad.report.NativeAd
import app.network.AdSdkState
import ad.report.AdRevenueTracker
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import app.util.Logger2
import app.util.MmkvStore
import app.util.TimeUtil
import app.util.AnalyticsReporter
import app.util.ScreenUtils
import app.ads.AdType as AdPlacement

/**
 * One process-wide instance, so every field below is shared by all callers of the show and close
 * methods.
 */
object AdController {

    /**
     * Ad configs grouped by the placement id of their type, keeping the order in which ids were
     * first registered; registerConfig is the only method here that fills it.
     */
    val configsByType = LinkedHashMap<String, ArrayList<AdConfigBean>>()

    val adapters = LinkedHashMap<String, AdRevenueTracker>()

    /**
     * Native slot that hideNative hides and resets to null; no method in this object sets it to a
     * slot.
     */
    var currentNative: AdSlot? = null

    /**
     * Banner slots bound by showBanner, kept so closeBanners can hide every one of them and then
     * empty the list.
     */
    val activeBanners = mutableListOf<AdSlot>()

    /**
     * Scene of the latest showBanner call, set even when that call is rejected, and reset to an
     * empty string by closeBanners.
     */
    var lastBannerPlacement = ""

    /**
     * Handle of the coroutine started by restartLoadJob, kept so the next restart can cancel it.
     */
    var loadJob: Job? = null

    /**
     * Epoch milliseconds compared in showBanner: the primary banner is tried only when more than
     * 180000 ms have passed since this value. It starts at 0, so the first comparison passes, and
     * no method here updates it.
     */
    var lastFetchTime = 0L

    var autoRefreshEnabled = true

    /**
     * Selects which error showBanner reports when no regular banner is cached.
     */
    var initState = SdkInitState.NONE

    /**
     * Text inserted into the FAIL-state error message in showBanner through String.format.
     */
    var initFailReason = StrDecryptor.StringDecoder.decode("", "")

    @Volatile
    var fullScreenAdShowing = false

    /**
     * Set from the strategy in showBanner; a later call that has no strategy keeps the value left
     * by the previous call.
     */
    var isBannerCenter = false

    fun registerConfig(config: AdConfigBean) {
        // Creates the list for a placement id on first use and appends to it; registering the same
        // config twice stores it twice.
        configsByType.getOrPut(config.type.placementId) { ArrayList() }.add(config)
    }

    fun restartLoadJob() {
        // Cancelling first keeps at most one job started here alive at a time.
        loadJob?.cancel()
        // The replacement coroutine runs on the main dispatcher and only waits 5000 ms.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
        }
    }

    /**
     * Applies the splash gates in a fixed order: SDK type, strategy, ban, daily open cap, start
     * counting, full-screen flag, cooldown days, minimum starts, close-count skip, and then the
     * fetch. Every rejection after the ban check reports its error code through trackComplexEvent,
     * and this path never calls the SDK listener. The silent flag suppresses the request event.
     * When no strategy exists, it also decides between stopping and using the cached strategy.
     */
    fun showSplash(scene: String, silent: Boolean) {
        val sdkType = AdSdkState.resolveSdkType()
        // Stops unless the SDK type resolved by AdSdkState equals the one constant compared here,
        // so splash runs for a single SDK type only.
        if (StrDecryptor.StringDecoder.decode("", "") != sdkType) {
            Logger2.error(
                Logger2.TAG,
                BuildStringHelper.appendDecodedAndBuild("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)),
            )
            return
        }
        var strategy = AdSdkState.selectStrategy(scene)
        // A missing strategy ends a non-silent request here, with the log written on the main
        // dispatcher; only silent requests go on to try the cached strategy.
        if (strategy == null && !silent) {
            CoroutineScope(Dispatchers.Main).launch {
                Logger2.error(Logger2.TAG, StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).toString())
            }
            return
        }
        if (strategy == null) {
            Logger2.error(
                Logger2.TAG,
                BuildStringHelper.appendDecodedAndBuild("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)),
            )
            strategy = AdSdkState.getCachedStrategy(scene)
        }
        // A strategy with ad_status 0, or no strategy even in the cache, falls to the else branch
        // at the end, which only writes a debug log.
        if (strategy != null && strategy.ad_status != 0) {
            if (!silent) {
                // The request event is recorded before the ban and limit checks, so rejected
                // requests are still counted there.
                AnalyticsReporter.trackStringEvent(scene, AdPlacement.SPLASH.placementId)
            }
            // A banned splash ends with error 10000012.
            if (AdSdkManager.isAdBanned(AdBanType.SPLASH)) {
                val error = AdErrorCode.fromCode(10000012)
                Logger2.error(
                    Logger2.TAG,
                    StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(error.message)
                        .toString(),
                )
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.SPLASH.placementId, error.message)
                return
            }

            // cond is the strategy's condition map; every default below is chosen so that an
            // absent key turns its check off.
            val cond = strategy.ad_cond
            // Reads the stored start count before this launch is added. The comparison is strictly
            // greater, so with a cap of 3 a count of 3 still passes and a count of 4 rejects with
            // 10000009. The default cap of 9999 leaves it effectively unlimited.
            val startCount = MmkvStore.getDailyTimes(
                StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene),
            ).also { startTimes ->
                val maxOpen = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 9999)
                if (startTimes > maxOpen) {
                    Logger2.debug(
                        Logger2.TAG,
                        IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), startTimes)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(maxOpen)
                            .toString(),
                    )
                    val error = AdErrorCode.fromCode(10000009)
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.SPLASH.placementId, error.message)
                    return
                }
            }

            // Built the same way as the key read just above, so the value written below replaces
            // that stored count.
            val startTimesKey = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene)
            // The launch is counted here, before the later gates, so a launch rejected below still
            // raises the stored count.
            val nextStartCount = MmkvStore.getDailyTimes(startTimesKey) + 1
            // Store today's count in the daily record, starting a new record when the date changed
            val today = TimeUtil.formatNow()
            val dailyDataKey = MmkvStore.dailyKey
            val dailyJson = MmkvStore.getString(dailyDataKey, "")
            // An empty stored string gives no record. A record whose date differs from today is
            // replaced by an empty one, so the counts in the map restart each day.
            var dailyData = if (dailyJson.isNotEmpty()) Gson().fromJson(dailyJson, DailyData::class.java) else null
            if (dailyData == null || today != dailyData.date) {
                dailyData = DailyData(today, LinkedHashMap())
                MmkvStore.putString(dailyDataKey, Gson().toJson(dailyData))
            }
            dailyData.timesMap[startTimesKey] = nextStartCount
            MmkvStore.putString(dailyDataKey, Gson().toJson(dailyData))
            Logger2.debug(
                Logger2.TAG,
                StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                    .append(StrDecryptor.StringDecoder.decode("", ""))
                    .append(nextStartCount)
                    .toString(),
            )

            // The flag is consumed: clearing it here means only this one splash request is
            // skipped, with error 10000002.
            if (fullScreenAdShowing) {
                fullScreenAdShowing = false
                Logger2.error(
                    Logger2.TAG,
                    StrDecryptor.StringDecoder.decode("", ""),
                )
                val error = AdErrorCode.fromCode(10000002)
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.SPLASH.placementId, error.message)
                return
            }

            // A cooldownDays of 0, the default, never blocks because days is never below 0. The
            // stored close time is in epoch seconds and defaults to now, so with nothing stored
            // days is 0 and any positive cooldown blocks.
            cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0).let { cooldownDays ->
                val lastClose = MmkvStore.getLong(
                    StrDecryptor.StringDecoder.decode("", ""),
                    System.currentTimeMillis() / 1000,
                )
                // Both times are cut to the start of their day before subtracting, so the gap
                // counts calendar days. A close yesterday evening and a check this morning give
                // (todayStart - lastDayStart) / 86400 = 1, which rejects with 10000015 when
                // cooldownDays is 2.
                val todayStart = TimeUtil.startOfDay(System.currentTimeMillis() / 1000)
                val lastDayStart = TimeUtil.startOfDay(lastClose)
                var days = ((todayStart - lastDayStart) / 86400).toInt()
                // A stored time later than today gives a negative gap; clamping it to 0 treats it
                // as the same day.
                if (days < 0) {
                    days = 0
                }
                if (days < cooldownDays) {
                    Logger2.debug(
                        Logger2.TAG,
                        IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), days)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(cooldownDays)
                            .toString(),
                    )
                    val error = AdErrorCode.fromCode(10000015)
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.SPLASH.placementId, error.message)
                    return
                }
            }

            // Rejects with 10000011 while the just-counted start number is below maxStarts. With
            // maxStarts 3, counts 1 and 2 are rejected and count 3 may show. The default 0 never
            // blocks.
            cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0).let { maxStarts ->
                if (nextStartCount < maxStarts) {
                    Logger2.debug(
                        Logger2.TAG,
                        IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), nextStartCount)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(maxStarts)
                            .toString(),
                    )
                    val error = AdErrorCode.fromCode(10000011)
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.SPLASH.placementId, error.message)
                    return
                }
            }

            val closeTimesKey = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene)
            // -1 means no count has been stored yet. This counter is a plain int with no date
            // attached, and it is raised before the limit check, so rejected requests also count.
            val closeTimes = MmkvStore.getInt(closeTimesKey, -1)
            if (closeTimes == -1) {
                MmkvStore.putInt(closeTimesKey, 1)
                Logger2.debug(Logger2.TAG, StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).append(closeTimes).toString())
            } else {
                val nextCloseTimes = closeTimes + 1
                MmkvStore.putInt(closeTimesKey, nextCloseTimes)
                Logger2.debug(Logger2.TAG, StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).append(nextCloseTimes).toString())
            }

            // Trace with maxCloses 2: the first request finds -1, stores 1 and passes. The second
            // finds 1, stores 2, and 2 <= 2 rejects it with 10000014. The third finds 2, stores 3
            // and passes, as does every later request. A value of 0 turns the check off.
            cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0).let { maxCloses ->
                if (closeTimes != -1 && maxCloses != 0 && closeTimes + 1 <= maxCloses) {
                    Logger2.debug(
                        Logger2.TAG,
                        IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), closeTimes + 1)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(maxCloses)
                            .toString(),
                    )
                    val error = AdErrorCode.fromCode(10000014)
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.SPLASH.placementId, error.message)
                    return
                }
            }

            Logger2.debug(
                Logger2.TAG,
                IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), nextStartCount)
                    .append(StrDecryptor.StringDecoder.decode("", ""))
                    .append(startCount)
                    .toString(),
            )

            // Wait value handed to AdCache, 5 when the strategy omits it; InitFailureLogger for
            // this scene is the callback passed with it.
            val maxWaitSec = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 5)
            AdCache.fetchAdsWithCallback(AdPlacement.SPLASH, maxWaitSec, InitFailureLogger(scene), true)
        } else {
            Logger2.debug(
                Logger2.TAG,
                BuildStringHelper.appendDecodedAndBuild("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)),
            )
        }
    }

    /**
     * Gates an interstitial in this order: registry and status, request event, ban, daily cap,
     * minimum foreground level, launch age for one scene, level spacing, per-scene time spacing,
     * global time spacing from countWeights, and the total-show skip; it then fetches with
     * InterstitialShowAction. Each rejection reports its error code and calls resetIfActive, and
     * it tells the SDK listener only when the request is silent. An unregistered scene with no
     * strategy, even in the cache, skips every condition and goes straight to the fetch.
     */
    fun showInterstitial(scene: String, silent: Boolean) {
        // Clears ForegroundTracker's pending state, but only when the scene equals the one
        // constant compared here; every rejection path below calls it before returning.
        fun resetIfActive() {
            if (StrDecryptor.StringDecoder.decode("", "") == scene) {
                ForegroundTracker.clearPending()
            }
        }

        var strategy = AdSdkState.selectStrategy(scene)
        // The level is read once at entry, so every check below compares against the same value.
        val foregroundCount = ForegroundTracker.level
        if (strategy == null) {
            Logger2.error(
                StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                    .append(StrDecryptor.StringDecoder.decode("", ""))
                    .toString(),
            )
            strategy = AdSdkState.getCachedStrategy(scene)
        }
        Logger2.debug(
            StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                .append(StrDecryptor.StringDecoder.decode("", ""))
                .append(strategy)
                .toString(),
        )

        // A registered scene stops when it has no strategy or its ad_status is 0; an unregistered
        // scene continues even without a strategy.
        val knownPlacement = AdPlacementRegistry.isKnownPlacement(scene) && (strategy == null || strategy.ad_status == 0)
        if (knownPlacement) {
            Logger2.error(
                StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                    .append(StrDecryptor.StringDecoder.decode("", ""))
                    .toString(),
            )
            resetIfActive()
            return
        }

        if (!silent) {
            AnalyticsReporter.trackStringEvent(scene, AdPlacement.INTERSTITIAL.placementId)
        }

        if (AdSdkManager.isAdBanned(AdBanType.INSERT)) {
            val banned = AdErrorCode.fromCode(10000012)
            Logger2.error(
                StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                    .append(StrDecryptor.StringDecoder.decode("", ""))
                    .append(banned.message)
                    .toString(),
            )
            // The listener hears about the failure only for silent requests, while analytics
            // receives every rejection.
            if (silent) {
                AdSdkManager.sdkListener?.onInterstitialShowFail(scene, banned)
            }
            AnalyticsReporter.trackComplexEvent(scene, banned.code, AdPlacement.INTERSTITIAL.placementId, banned.message)
            resetIfActive()
            return
        }

        // A null strategy at this point means an unregistered scene with nothing cached. All
        // limits are skipped, and the fetch below uses the default wait of 5.
        if (strategy == null) {
            Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
        } else {
            val cond = strategy.ad_cond
            val dailyShowTimes = MmkvStore.getDailyTimes(
                StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene),
            )
            val maxDaily = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 9999)
            // The comparison is strictly greater, and the default of 9999 leaves the cap
            // effectively unlimited; a rejection uses 10000009.
            if (dailyShowTimes > maxDaily) {
                Logger2.debug(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), dailyShowTimes)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(maxDaily)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000009)
                if (silent) {
                    AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                resetIfActive()
                return
            }

            val minPageTurn = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // Example: minPageTurn 3 with a level of 2 rejects with 10000005. The default 0 lets
            // any level of 0 or more pass.
            if (foregroundCount < minPageTurn) {
                Logger2.debug(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), foregroundCount)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(minPageTurn)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000005)
                if (silent) {
                    AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                resetIfActive()
                return
            }

            val minLaunchSeconds = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // The launch-age check applies to one scene only. ForegroundTracker.startTime is
            // treated as milliseconds, so with minLaunchSeconds 30, a request 12 s after start is
            // rejected with 10000006.
            if (scene == StrDecryptor.StringDecoder.decode("", "")) {
                val launchElapsed = (System.currentTimeMillis() - ForegroundTracker.startTime) / 1000
                if (launchElapsed < minLaunchSeconds) {
                    Logger2.debug(
                        StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(launchElapsed)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(minLaunchSeconds)
                            .toString(),
                    )
                    val error = AdErrorCode.fromCode(10000006)
                    if (silent) {
                        AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                    }
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                    resetIfActive()
                    return
                }
            }

            // The level is stored under a prefix plus the scene, and 0 means none is recorded,
            // which skips the spacing check; this method reads the value but never writes it.
            val lastShowTurn = MmkvStore.getInt(
                StrDecryptor.StringDecoder.decode("", "") + scene,
                0,
            )
            val turnGap = abs(foregroundCount - lastShowTurn)
            val turnInterval = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // Example with turnInterval 3 and a last level of 4: level 6 gives a gap of 2 and is
            // rejected with 10000008, while level 8 gives 4 and passes. A gap of 0 (same level)
            // passes, and abs makes a level below the stored one count the same way.
            if (lastShowTurn != 0 && turnGap != 0 && turnGap <= turnInterval) {
                Logger2.debug(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), turnGap)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(turnInterval)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000008)
                if (silent) {
                    AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                resetIfActive()
                return
            }

            val nowSeconds = System.currentTimeMillis() / 1000
            // Per-scene last show time in epoch seconds. The default 0 makes the elapsed time
            // huge, so a scene with no stored time passes.
            val lastShowSec = MmkvStore.getLong(
                StrDecryptor.StringDecoder.decode("", "") + scene,
                0L,
            )
            val secondsInterval = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // Example: secondsInterval 60 with the last show 45 s ago rejects with 10000007; a
            // value of 0 turns the check off.
            if (secondsInterval != 0 && nowSeconds - lastShowSec < secondsInterval) {
                Logger2.debug(
                    StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(nowSeconds - lastShowSec)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(secondsInterval)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000007)
                if (silent) {
                    AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                resetIfActive()
                return
            }

            // countWeights applies only when it has exactly two entries: a first entry of 1 turns
            // the check on, and the second is the minimum gap in seconds. The timestamp key has no
            // scene appended, so this gap is shared by all scenes.
            val limits = AdSdkState.countWeights
            if (limits.size == 2) {
                val enabled = limits[0] == 1
                val intervalSec = limits[1]
                val nowSec = System.currentTimeMillis() / 1000
                val lastShownAt = MmkvStore.getLong(
                    StrDecryptor.StringDecoder.decode("", ""),
                    0L,
                )
                // Example: countWeights [1, 120] with the shared timestamp 100 s old rejects with
                // 10000019; a first entry other than 1 or a gap of 0 skips the check.
                if (enabled && intervalSec != 0 && nowSec - lastShownAt < intervalSec) {
                    Logger2.debug(
                        StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(nowSec - lastShownAt)
                            .append(StrDecryptor.StringDecoder.decode("", ""))
                            .append(intervalSec)
                            .toString(),
                    )
                    val error = AdErrorCode.fromCode(10000019)
                    if (silent) {
                        AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                    }
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                    resetIfActive()
                    return
                }
            }

            val showTimesKey = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene)
            // Same -1 sentinel as the splash close count. The counter is raised before the check,
            // so rejected requests count too.
            val showTimes = MmkvStore.getInt(showTimesKey, -1)
            if (showTimes == -1) {
                MmkvStore.putInt(showTimesKey, 1)
                Logger2.debug(
                    StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(showTimes)
                        .toString(),
                )
            } else {
                val nextShowTimes = showTimes + 1
                MmkvStore.putInt(showTimesKey, nextShowTimes)
                Logger2.debug(
                    StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(nextShowTimes)
                        .toString(),
                )
            }

            val maxTotalShowTimes = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // With maxTotalShowTimes 2, the first request stores 1 and passes, the second stores 2
            // and is rejected with 10000014, and later ones pass. A value of 0 turns the check
            // off.
            if (showTimes != -1 && maxTotalShowTimes != 0 && showTimes + 1 <= maxTotalShowTimes) {
                Logger2.debug(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), showTimes + 1)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(maxTotalShowTimes)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000014)
                if (silent) {
                    AdSdkManager.sdkListener?.onInterstitialShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.INTERSTITIAL.placementId, error.message)
                resetIfActive()
                return
            }
        }

        // Reached after all conditions pass, or directly when there is no strategy. The wait is 5
        // both when the key is absent and when there is no strategy at all.
        val maxWaitSec = strategy?.ad_cond?.condValue(StrDecryptor.StringDecoder.decode("", ""), 5) ?: 5
        AdCache.fetchAds(
            AdPlacement.INTERSTITIAL,
            maxWaitSec,
            InterstitialShowAction(scene, silent),
        )
    }

    // Reads a strategy condition, converting it to the type of the default; falls back to the default
    private inline fun <reified T : Any> Map<String, Any?>.condValue(key: String, default: T): T {
        // An absent key returns the default at once; a key that is present with a null value also
        // ends at the default through the else branches of the Int, Double and Boolean cases.
        if (!containsKey(key)) return default
        return try {
            val value = get(key)
            // The reified T lets the branch be chosen from the default's type at each call site.
            // Int example: 7.9 becomes 7 because toInt truncates, "12" becomes 12, and "abc" or a
            // list gives the default.
            val converted: Any = when (T::class) {
                Int::class -> when (value) {
                    is Number -> value.toInt()
                    is String -> value.toIntOrNull() ?: default
                    else -> default
                }
                Double::class -> when (value) {
                    is Number -> value.toDouble()
                    is String -> value.toDoubleOrNull() ?: default
                    else -> default
                }
                // Any value is turned into text; text equal to the one constant compared here
                // falls back to the default.
                String::class -> value.toString().takeIf { it != StrDecryptor.StringDecoder.decode("", "") } ?: default
                // toBooleanStrictOrNull converts only the exact strings "true" and "false", so
                // "TRUE" or "1" gives the default.
                Boolean::class -> when (value) {
                    is Boolean -> value
                    is String -> value.toBooleanStrictOrNull() ?: default
                    else -> default
                }
                else -> if (value is T) value else default
            }
            // The branches produce Any, so this cast restores T; any exception thrown during
            // conversion is caught below, printed, and replaced by the default.
            converted as T
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * Gates a banner in this order: registry and status, request event, ban, screen-ratio rule,
     * minimum level, level spacing, and daily cap. It then reads the center and placement
     * settings, restarts the load job, and binds cached slots. Unlike the interstitial path, it
     * writes no counters here. The placement string, not the position argument, decides where
     * slots go: position only sets the starting value, which a strategy replaces.
     */
    fun showBanner(scene: String, position: BannerPosition, silent: Boolean) {
        // Recorded before any check, so a rejected call still changes it.
        lastBannerPlacement = scene
        val localCount = ForegroundTracker.level
        var bannerPlacement = when (position) {
            BannerPosition.Bottom -> StrDecryptor.StringDecoder.decode("", "")
            BannerPosition.Top -> StrDecryptor.StringDecoder.decode("", "")
            else -> StrDecryptor.StringDecoder.decode("", "")
        }

        var strategy = AdSdkState.selectStrategy(scene)
        if (strategy == null) {
            Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
            strategy = AdSdkState.getCachedStrategy(scene)
        }
        Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).append(strategy).toString())

        // Same rule as for interstitials: a registered scene with no strategy or ad_status 0 stops
        // here without any event being recorded.
        val disabled = AdPlacementRegistry.isKnownPlacement(scene) && (strategy == null || strategy.ad_status == 0)
        if (disabled) {
            Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
            return
        }

        if (!silent) {
            AnalyticsReporter.trackStringEvent(scene, AdPlacement.BANNER.placementId)
        }

        if (AdSdkManager.isAdBanned(AdBanType.BANNER)) {
            val error = AdErrorCode.fromCode(10000012)
            Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).append(error.message).toString())
            if (silent) {
                AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
            }
            AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
            return
        }

        if (strategy != null) {
            val cond = strategy.ad_cond
            val showInHome = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), true)
            // When the strategy's flag is false, the request is rejected with 10000013 whenever
            // ScreenUtils accepts the current activity; the flag defaults to true, so an absent
            // key never rejects.
            if (!showInHome && ScreenUtils.isScreenRatioOk(AdSdkManager.currentActivityRef.get())) {
                Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                val error = AdErrorCode.fromCode(10000013)
                if (silent) {
                    AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
                return
            }

            val minLocalTurn = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // Example: minLocalTurn 2 with a level of 1 rejects with 10000005.
            if (localCount < minLocalTurn) {
                Logger2.error(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), localCount)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(minLocalTurn)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000005)
                if (silent) {
                    AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
                return
            }

            val lastShowTurn = MmkvStore.getInt(
                StrDecryptor.StringDecoder.decode("", "") + scene,
                0,
            )
            val turnGap = abs(localCount - lastShowTurn)
            val turnInterval = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 0)
            // Same level-spacing rule as interstitials: a stored 0 skips it, and a gap from 1 up
            // to turnInterval rejects with 10000008.
            if (lastShowTurn != 0 && turnGap != 0 && turnGap <= turnInterval) {
                Logger2.error(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), turnGap)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(turnInterval)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000008)
                if (silent) {
                    AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
                return
            }

            val showTimesKey = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene)
            val dailyShowTimes = MmkvStore.getDailyTimes(showTimesKey)
            val maxDaily = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 9999)
            // Strictly greater than maxDaily, which defaults to 9999; a rejection uses 10000009.
            if (dailyShowTimes > maxDaily) {
                Logger2.error(
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), dailyShowTimes)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(maxDaily)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000009)
                if (silent) {
                    AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
                return
            }

            // Both settings are updated only when a strategy exists; when the keys are absent,
            // isBannerCenter defaults to false and bannerPlacement to a constant.
            isBannerCenter = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), false)
            bannerPlacement = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), StrDecryptor.StringDecoder.decode("", ""))
        } else {
            // Without a strategy, the same 10000013 rejection uses AdSdkManager.bannerVisibility
            // for the scene and treats a missing entry as false.
            if (AdSdkManager.bannerVisibility.getOrDefault(scene, false) && ScreenUtils.isScreenRatioOk(AdSdkManager.currentActivityRef.get())) {
                Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                val error = AdErrorCode.fromCode(10000013)
                if (silent) {
                    AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
                return
            }
            Logger2.error(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
        }

        // Called once all checks have passed, just before any slot is bound.
        restartLoadJob()

        // Placement text equal to either constant gives Bottom or Top; any other text gives
        // Bottom_Top, which binds up to two banners.
        val actualPosition = if (StrDecryptor.StringDecoder.decode("", "") == bannerPlacement) {
            BannerPosition.Bottom
        } else if (StrDecryptor.StringDecoder.decode("", "") == bannerPlacement) {
            BannerPosition.Top
        } else {
            BannerPosition.Bottom_Top
        }

        if (actualPosition == BannerPosition.Bottom_Top) {
            var primaryShown = false
            if (isBannerCenter) {
                Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                // The primary banner is tried only after 180000 ms since lastFetchTime; otherwise
                // only a debug log is written and the regular path below runs.
                if (System.currentTimeMillis() - lastFetchTime > 180000) {
                    val primary = AdCache.peekAds(AdPlacement.BANNER_PRIMARY, 1)
                    if (!primary.isNullOrEmpty()) {
                        val primarySlot = primary[0]
                        // A primary slot that is not ready is not bound, so primaryShown stays
                        // false and the regular banners below are used instead.
                        if (primarySlot.isReady()) {
                            (primarySlot.ad as BannerAd).position = BannerPosition.Bottom
                            // Each slot is added to activeBanners before bind, so closeBanners can
                            // hide it later.
                            activeBanners.add(primarySlot)
                            primarySlot.bind(scene, BannerEventForwarder(silent))

                            // The top slot is a regular banner and is bound only if one is cached;
                            // primaryShown is set either way once the primary has been bound.
                            val topSlots = AdCache.peekAds(AdPlacement.BANNER, 1)
                            if (!topSlots.isNullOrEmpty()) {
                                (topSlots[0].ad as BannerAd).position = BannerPosition.Top
                                activeBanners.add(topSlots[0])
                                topSlots[0].bind(scene, BannerEventForwarderC(silent))
                            }
                            primaryShown = true
                        } else {
                            Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                        }
                    }
                } else {
                    Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                }
            }

            // The regular path runs when centering is off or when no primary was bound.
            if (!isBannerCenter || !primaryShown) {
                if (!isBannerCenter) {
                    Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                }
                val dualSlots = AdCache.peekAds(AdPlacement.BANNER, 2)
                if (!dualSlots.isNullOrEmpty()) {
                    // Two slots fill bottom and top, and a single slot goes to the bottom only; an
                    // empty or null result binds nothing and reports nothing.
                    if (dualSlots.size == 2) {
                        (dualSlots[0].ad as BannerAd).position = BannerPosition.Bottom
                        activeBanners.add(dualSlots[0])
                        dualSlots[0].bind(scene, BannerEventRelay(silent))

                        (dualSlots[1].ad as BannerAd).position = BannerPosition.Top
                        activeBanners.add(dualSlots[1])
                        dualSlots[1].bind(scene, BannerEventNotifier(silent))
                    } else if (dualSlots.size == 1) {
                        (dualSlots[0].ad as BannerAd).position = BannerPosition.Bottom
                        activeBanners.add(dualSlots[0])
                        dualSlots[0].bind(scene, BannerEventForwarder2(silent))
                    }
                }
            }
        } else {
            var primaryShown = false
            if (isBannerCenter) {
                Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                // Same three-minute rule as in the two-banner branch, but here the single primary
                // slot takes the resolved position.
                if (System.currentTimeMillis() - lastFetchTime > 180000) {
                    val primary = AdCache.peekAds(AdPlacement.BANNER_PRIMARY, 1)
                    if (!primary.isNullOrEmpty()) {
                        val primarySlot = primary[0]
                        if (primarySlot.isReady()) {
                            (primarySlot.ad as BannerAd).position = actualPosition
                            activeBanners.add(primarySlot)
                            primarySlot.bind(scene, BannerEventForwarderD(silent))
                            primaryShown = true
                        } else {
                            Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                        }
                    }
                } else {
                    Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                }
            }

            if (!isBannerCenter || !primaryShown) {
                if (!isBannerCenter) {
                    Logger2.debug(StringAppendHelper.appendDecoded("", "", StringBuilder(), scene).append(StrDecryptor.StringDecoder.decode("", "")).toString())
                }
                // One regular slot takes the resolved position; when none is cached, the failure
                // below is reported.
                val slots = AdCache.peekAds(AdPlacement.BANNER, 1)
                if (!slots.isNullOrEmpty()) {
                    if (slots.size == 1) {
                        (slots[0].ad as BannerAd).position = actualPosition
                        activeBanners.add(slots[0])
                        slots[0].bind(scene, BannerEventForwarderB(silent))
                    }
                } else {
                    // The error depends on initState: NONE gives 10000017, FAIL gives 10000018
                    // with initFailReason inserted through String.format, and SUCCESS gives
                    // 10000003. Because this when is used as a value without an else, it covers
                    // every SdkInitState constant.
                    val error = when (initState) {
                        SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                        SdkInitState.FAIL -> {
                            val reason = String.format(AdErrorCode.fromCode(10000018).message, initFailReason)
                            AdErrorCode(10000018, reason)
                        }
                        SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
                    }
                    if (silent) {
                        AdSdkManager.sdkListener?.onBannerShowFail(scene, error)
                    }
                    AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.BANNER.placementId, error.message)
                }
            }
        }
    }

    /**
     * Hides every bound banner and clears each one's placement and adId. It then empties
     * activeBanners, resets lastBannerPlacement, and calls the callback with true, ignoring the
     * callback's Boolean result. Entries whose ad is not a BannerAd are dropped from the list
     * without being hidden.
     */
    fun closeBanners(scene: String, callback: ((Boolean) -> Boolean)?) {
        for (banner in activeBanners) {
            (banner.ad as? BannerAd)?.let {
                it.hide()
                it.placement = ""
                it.adId = "" // the AdMob banner shows itself on its next load while adId is set
            }
        }
        activeBanners.clear()
        lastBannerPlacement = ""
        callback?.invoke(true)
    }

    /**
     * Hides any current native ad first, so a previous one is gone even if this request is then
     * rejected. It then applies the registry and status check, the request event, the ban check
     * and the daily cap, resolves the position from the strategy, and fetches with
     * NativeShowAction.
     */
    fun showNative(scene: String, silent: Boolean, position: NativePosition) {
        hideNative()
        var strategy = AdSdkState.selectStrategy(scene)
        var resolvedPosition = position
        if (strategy == null) {
            Logger2.error(Logger2.TAG, BuildStringHelper.appendDecodedAndBuild("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)))
            strategy = AdSdkState.getCachedStrategy(scene)
        }

        // A registered scene with no strategy or ad_status 0 stops here before any event is
        // recorded.
        val disabled = AdPlacementRegistry.isKnownPlacement(scene) && (strategy == null || strategy.ad_status == 0)
        if (disabled) {
            Logger2.error(Logger2.TAG, BuildStringHelper.appendDecodedAndBuild("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)))
            return
        }

        if (!silent) {
            AnalyticsReporter.trackStringEvent(scene, AdPlacement.NATIVE.placementId)
        }

        if (AdSdkManager.isAdBanned(AdBanType.NATIVE)) {
            val error = AdErrorCode.fromCode(10000012)
            Logger2.error(
                Logger2.TAG,
                StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)
                    .append(StrDecryptor.StringDecoder.decode("", ""))
                    .append(error.message)
                    .toString(),
            )
            if (silent) {
                AdSdkManager.sdkListener?.onNativeShowFail(scene, error)
            }
            AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.NATIVE.placementId, error.message)
            return
        }

        val adInterval = if (strategy != null) {
            val cond = strategy.ad_cond
            val dailyShowTimes = MmkvStore.getDailyTimes(
                StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene),
            )
            val maxDaily = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 9999)
            // Strictly greater than maxDaily, which defaults to 9999; a rejection uses 10000009
            // and tells the listener only when silent.
            if (dailyShowTimes > maxDaily) {
                Logger2.debug(
                    Logger2.TAG,
                    IntAppendHelper.appendDecoded("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene), dailyShowTimes)
                        .append(StrDecryptor.StringDecoder.decode("", ""))
                        .append(maxDaily)
                        .toString(),
                )
                val error = AdErrorCode.fromCode(10000009)
                if (silent) {
                    AdSdkManager.sdkListener?.onNativeShowFail(scene, error)
                }
                AnalyticsReporter.trackComplexEvent(scene, error.code, AdPlacement.NATIVE.placementId, error.message)
                return
            }

            // With a strategy, the caller's position is replaced: placement text equal to one
            // constant gives Bottom, and any other text gives TOP.
            val placementValue = cond.condValue(StrDecryptor.StringDecoder.decode("", ""), StrDecryptor.StringDecoder.decode("", ""))
            resolvedPosition = if (placementValue == StrDecryptor.StringDecoder.decode("", "")) {
                NativePosition.Bottom
            } else {
                NativePosition.TOP
            }

            // As the last expression of the if branch, this value (default 5) becomes adInterval;
            // the else branch also uses 5.
            cond.condValue(StrDecryptor.StringDecoder.decode("", ""), 5)
        } else {
            // Without any strategy the caller's position is kept and only an error log is written.
            Logger2.error(Logger2.TAG, BuildStringHelper.appendDecodedAndBuild("", "", StringAppendHelper.appendDecoded("", "", StringBuilder(), scene)))
            5
        }

        AdCache.fetchAdsWithCallback(
            AdPlacement.NATIVE,
            adInterval,
            NativeShowAction(resolvedPosition, scene, silent),
            true,
        )
    }

    /**
     * Hides and detaches the current slot only when its ad is a NativeAd, and clears currentNative
     * in every case, so a second call in a row has no effect.
     */
    fun hideNative() {
        val slot = currentNative
        val ad = slot?.ad
        if (ad is NativeAd) {
            ad.hide(true)
            ad.placement = ""
        }
        currentNative = null
    }
}
