/*
 * AdCache keeps one list of ad slots per placement key in pendingAds, which loadConfigs fills from
 * AdController's configs and adapters, starting a load for each new slot. fetchAdsWithCallback
 * picks the top-ranked ready slot for a type and can hold back interstitial slots under daily-rate
 * limits. When nothing is ready, it waits until either the timer ends or every slot reports a
 * start, then retries once. A Main-thread loop resets ready slots older than 30 minutes. Fetches
 * find no list until loadConfigs has run.
 */
package app.ads

import ad.report.AdSlot
import android.text.TextUtils
import StrDecryptor.StringDecoder as StringCodec
import app.network.AdSdkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.util.Logger2
import app.util.MmkvStore

internal object AdCache {
  val pendingAds = mutableMapOf<String, ArrayList<AdSlot>>()

  init {
    // The loop starts the first time the object is used and runs every 30 seconds for the life of
    // the process, skipping rounds while ForegroundTracker reports paused.
    CoroutineScope(Dispatchers.Main).launch {
      while (isActive) {
        delay(30_000)
        if (ForegroundTracker.isPaused) {
          continue
        }
        for (map in pendingAds) {
          map.value.forEach {
            if (it.ad?.loaded != true) {
              if (it.isReady()) {
                // reload ready slots kept for more than 30 minutes
                if (System.currentTimeMillis() - it.loadedAt > 1_800_000L) {
                  // The time is renewed before reset, so a slot loaded at minute 0 resets near
                  // minute 30 and again near minute 60, not on every round.
                  it.loadedAt = System.currentTimeMillis()
                  Logger2.debug(Logger2.TAG, "${it.key}${StringCodec.decode("", "")}")
                  it.reset()
                }
              }
            }
          }
        }
      }
    }
  }

  fun loadConfigs() {
    for (map in AdController.configsByType) {
      val div = map.key
      val outer = map.value
      loop@ for (cfg in outer) {
        // Configs with no adapter for their business, or whose adapter is not launched, get no
        // slot.
        val cachedAd = AdController.adapters[cfg.business] ?: continue
        if (!cachedAd.isLaunched()) {
          continue
        }
        val adSlot = AdSlot(cfg)
        if (!pendingAds.containsKey(div)) {
          pendingAds[div] = ArrayList()
        }
        // 同一个div下，已存在相同的配置，跳过
        if (pendingAds[div]?.any { it == adSlot } == true) {
          continue@loop
        }
        pendingAds[div]?.add(adSlot)
        Logger2.debug(
          Logger2.TAG,
          StringCodec.decode("", "") + cfg.type + '-' + cfg.adPosition + StringCodec.decode("", ""),
        )
        val ad = AdController.adapters[adSlot.config.business]?.let {
          when (adSlot.config.type) {
            AdType.SPLASH -> it.getSplashAd()
            AdType.INTERSTITIAL -> it.getInterstitialAd()
            AdType.NATIVE -> it.getNativeAd()
            AdType.BANNER -> it.createDefaultAd()
            AdType.REWARD -> it.getRewardAd()
            AdType.BANNER_PRIMARY -> it.createDefaultAd()
          }
        }
        // The slot stays in the list even when no ad object is made. Later calls then skip the
        // same config as a duplicate.
        adSlot.ad = ad

        if (ad == null) {
          Logger2.error(Logger2.TAG, StringCodec.decode("", "") + adSlot.config)
          continue
        }
        ad.load(adSlot.config.adPosition, adSlot.reporter)
      }
    }
  }

  /**
   * Only the list stored under owner is touched, and only its slots that are not ready are reset.
   */
  fun reloadUnready(owner: String) {
    for (entry in pendingAds) {
      val key = entry.key
      val value = entry.value
      if (key == owner) {
        for (adSlot in value) {
          if (!adSlot.isReady()) {
            adSlot.reset()
          }
        }
      }
    }
  }

  /**
   * Passes true as defaultCallback, so an empty result may wait up to limit seconds before the
   * callback runs.
   */
  fun fetchAds(type: AdType, limit: Int, callback: InterstitialShowAction) {
    fetchAdsWithCallback(type, limit, callback, true)
  }

  fun fetchAdsWithCallback(
    type: AdType,
    limit: Int,
    callback: (AdSlot?) -> Boolean,
    defaultCallback: Boolean,
  ) {
    val cache = pendingAds[type.placementId]

    var autoLoadEnable = false
    var maxPerDay = 2
    var sceneCap = 100

    // Only a list of exactly three values applies: an auto flag, a daily maximum and a percent
    // cap. Any other size keeps the defaults false, 2 and 100.
    val params = AdSdkState.rateWeights
    if (params.size == 3) {
      autoLoadEnable = params[0] == 1
      maxPerDay = params[1]
      sceneCap = params[2]
    }

    val total = MmkvStore.getDailyTimes(StringCodec.decode("", ""))
    Logger2.debug(Logger2.TAG, StringCodec.decode("", "") + total + StringCodec.decode("", "") + maxPerDay)

    var bizAllowed = true
    if (autoLoadEnable && AdType.INTERSTITIAL == type && total > maxPerDay) {
      val scene = MmkvStore.getDailyTimes(StringCodec.decode("", ""))
      // For example, total 10 and scene 3 give 30 percent, which is allowed when the cap is 100.
      val sceneRate = if (total == 0) 0f else (scene.toFloat() / total) * 100
      bizAllowed = (sceneRate < sceneCap)
      Logger2.debug(
        Logger2.TAG,
        StringCodec.decode("", "") + total + StringCodec.decode("", "") + maxPerDay +
          StringCodec.decode("", "") + sceneRate + StringCodec.decode("", "") + sceneCap +
          StringCodec.decode("", "") + bizAllowed,
      )
    }

    // filter
    val canUse = arrayListOf<AdSlot>()
    if (cache != null) {
      for (slot in cache) {
        if (slot.isReady()) {
          // Only slots whose lowercased requestId matches this value are held back by bizAllowed.
          // All other ready slots pass.
          if (StringCodec.decode("", "") == slot.requestId.lowercase()) {
            if (bizAllowed) canUse.add(slot)
          } else {
            canUse.add(slot)
          }
        }
      }
    }

    // An existing but empty list answers null at once. A missing list instead goes on to the
    // waiting path below.
    if (cache != null && cache.isEmpty()) {
      // 当前无对应广告缓存
      callback.invoke(null)
      return
    }

    val sorted = canUse.sortedWith(DoubleValueComparator())
    sorted.forEach {
      Logger2.debug(
        Logger2.TAG,
        StringCodec.decode("", "") + it.config.adPosition + StringCodec.decode("", "") + it.ad?.ecpm,
      )
    }

    if (sorted.isEmpty()) {
      var hasCall = false
      if (!defaultCallback) {
        hasCall = true
        callback(null)
        return
      }

      val started = mutableMapOf<String, Boolean>()
      // After limit seconds, the callback gets null if no slot reported a start. Otherwise it
      // retries once with defaultCallback false, so there is no second wait.
      val job = CoroutineScope(Dispatchers.Main).launch {
        delay(limit * 1_000L)
        Logger2.debug(
          Logger2.TAG,
          StringCodec.decode("", "") + limit + StringCodec.decode("", "") + started.entries.size,
        )
        if (started.entries.isEmpty()) {
          hasCall = true
          callback.invoke(null)
        } else {
          hasCall = true
          fetchAdsWithCallback(type, limit, callback, false)
        }
      }
      // Each slot's provider is replaced by a hook that records its adPosition. When the count
      // reaches the list size, the timer is cancelled and the fetch retries at once.
      cache?.forEach { slot ->
        slot.provider = {
          if (!hasCall) {
            started[slot.config.adPosition] = true
            if (cache.size == started.entries.size) {
              // 所有广告都已开始加载，无需走延迟逻辑
              hasCall = true
              job.cancel()
              fetchAdsWithCallback(type, limit, callback, false)
            }
          }
          true
        }
      }
    } else {
      // 有符合要求的广告
      callback.invoke(sorted[0])
    }
  }

  /**
   * A limit of zero or less gives an empty list. A missing list, or no slot passing the filter,
   * gives null.
   */
  fun peekAds(type: AdType, limit: Int): List<AdSlot>? {
    if (limit <= 0) return emptyList()
    val cache = pendingAds[type.placementId]

    val filtered: List<AdSlot>? = cache?.filter {
      // This keeps slots whose ad is null or has a null or empty placement.
      TextUtils.isEmpty(it.ad?.placement)
    }

    if (filtered.isNullOrEmpty()) return null

    val sorted = filtered.sortedWith(TieBreakComparator(DescendingValueComparator()))
    // For example, five sorted slots with a limit of 3 return the first three.
    return if (sorted.size >= limit) {
      sorted.subList(0, limit)
    } else {
      sorted
    }
  }
}
