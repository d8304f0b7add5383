/*
 * Picks one ad strategy for each scene from cached configuration and keeps the results in
 * process-wide maps. loadStrategies reads a cached channel value, or asks Adjust attribution for
 * its network when none is cached, and passes it to parseStrategies. parseStrategies decodes the
 * cached scene configs with Moshi and keeps one config per scene. For each scene it reuses the
 * cached strategy id or makes a weighted pick and stores it. The sorted ids are reported and
 * cached when they change, and completion is marked either by isLoaded or by a notification on the
 * main thread.
 */
package app.network

import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.google.gson.Gson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util.Logger2
import app.util.MmkvStore
import app.util.WeightedRandom
import app.util.AnalyticsReporter
import app.ads.AdSdkManager
import app.ads.LookupStringHelper
import app.ads.StringAppendAndBuild
import app.ads.StringAppendHelper

object StrategyLoader {

    /**
     * 场景配置集合
     */
    val sceneConfigs = LinkedHashMap<String, GameStrategyConfig>()

    /**
     * 场景对应的最终广告策略
     */
    val sceneStrategies = LinkedHashMap<String, GameStrategy>()

    var inFlight = false
    /**
     * Set at the end of parseStrategies: true only when no sdkListener is registered. When a
     * listener exists it is set to false and a notification is launched instead.
     */
    var isLoaded = false
    var lastRunAt = 0L

    /**
     * 读取缓存的广告策略
     */
    fun loadStrategies() {
        val adjustNetworkWrapper =
            LookupStringHelper.decodeThenCombine("", "", MmkvStore, "")

        if (adjustNetworkWrapper.isBlank()) {
            // 如果没有缓存，则获取应用归因对象内含有的广告渠道信息
            Adjust.getAttribution {
                // A null attribution falls back to a decoded default channel. Parsing runs inside
                // the attribution callback, not directly in this call.
                parseStrategies(it?.network ?: StrDecryptor.StringDecoder.decode("", ""))
            }
        } else {
            // 解析广告策略
            parseStrategies(adjustNetworkWrapper)
        }
    }

    /**
     * 解析广告策略
     */
    fun parseStrategies(channelKey: String) {
        StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), channelKey)
            // 输出广告渠道日志
            .let(Logger2::debug)
        val scene_strategy_wrapper = LookupStringHelper.decodeThenCombine("", "", MmkvStore, "")

        // 如果没有场景策略配置
        if (TextUtils.isEmpty(scene_strategy_wrapper)) {
            // When no scene config is cached, both maps keep their earlier contents and isLoaded
            // is not touched. Only gameStrategyNotifier is launched, on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                gameStrategyNotifier()
            }
            return
        }
        // 解析缓存的场景策略
        val requestAdapter: JsonAdapter<List<GameStrategyConfig>> = HttpClientHolder.moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                GameStrategyConfig::class.java
            )
        )
        // Malformed JSON makes fromJson throw, and nothing in this method catches it. A null
        // result leaves sceneConfigs empty after the clear below.
        val sceneStrategyConfigs: List<GameStrategyConfig>? = requestAdapter.fromJson(scene_strategy_wrapper)

        // 按场景分组
        val tempConfigs = sceneStrategyConfigs?.groupBy { it.scene_name }

        // The map is cleared before it is refilled, so scenes missing from the new config are
        // dropped.
        sceneConfigs.clear()

        // groupBy keeps scenes in the order they first appear, and the LinkedHashMap keeps that
        // order.
        tempConfigs?.forEach { (scene, configs) ->
            StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), scene).let(::println)

            var config: GameStrategyConfig? = null

            // The loop does not stop at the first match, so the last matching config wins. For
            // example, if configs A and B both list the channel, B is kept.
            configs.forEach { currentConfig ->
                //对当前计划赋值
                if (currentConfig.channels.contains(channelKey)) {
                    config = currentConfig
                }
            }
            // A scene with no config listing the channel falls back to its first config.
            if (config == null && configs.isNotEmpty()) {
                //如果没有渠道计划，获取第一个计划
                config = configs.first()
            }
            //将渠道计划赋到目标集合内
            config?.let {
                sceneConfigs[scene] = it
            }
        }
        // Rebuilt from scratch on every run. A scene without a usable strategy is left out.
        sceneStrategies.clear()

        val info = mutableListOf<String>()
        // 解析场景对应的的广告策略
        sceneConfigs.forEach { sceneConfig ->
            val strategy = sceneConfigs.containsKey(sceneConfig.key).let { contains ->
                if (contains) {
                    // A null or empty strategy list gives the scene no strategy.
                    val strategies = sceneConfigs[sceneConfig.key]?.strategy
                    if (strategies?.isNotEmpty() == true) {
                        val cacheKey = StrDecryptor.StringDecoder.decode("", "") + sceneConfig.key
                        // 本地缓存的ID
                        val cacheStrategyId = MmkvStore.getString(cacheKey, "")
                        // A cached id is reused only while it still matches a strategy in the
                        // current list. Otherwise a new weighted pick is made.
                        if (cacheStrategyId.isNotBlank()) {
                            // 存在本地缓存，找到缓存ID对应的广告策略
                            val cacheStrategy = strategies.firstOrNull { it.strategy_id == cacheStrategyId }
                            if (cacheStrategy != null) {
                                //广告策略非空
                                StringAppendHelper.appendDecoded("", "", StringBuilder(), sceneConfig.key)
                                    .append(StrDecryptor.StringDecoder.decode("", ""))
                                    .append(cacheStrategy)
                                    .toString()
                                    .let(Logger2::debug)
                                return@let cacheStrategy
                            }
                        }

                        // Weights follow list order, so the returned index maps straight back into
                        // strategies.
                        val weights = arrayListOf<Int>()
                        strategies.forEach {
                            weights.add(it.rate)
                        }

                        val randomKey = StrDecryptor.StringDecoder.decode("", "")

                        // The seed is a stored value followed by the hash of the scene name. The
                        // same stored value and the same scene give the same seed text.
                        val strategyIndex = MmkvStore.getString(randomKey, "") + RequestSigner.hashHex(sceneConfig.key)

                        val randomKey1 = WeightedRandom.pickWeightedIndex(strategyIndex, weights)
                        // An index outside the list leaves the scene without a strategy, and
                        // nothing is stored.
                        val strategy = if (randomKey1 in strategies.indices) {
                            val currentRandomStrategy = strategies[randomKey1]
                            // Stores the chosen id under a key built from the scene name.
                            MmkvStore.putString(
                                StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), sceneConfig.key),
                                currentRandomStrategy.strategy_id
                            )
                            StringAppendHelper.appendDecoded("", "", StringBuilder(), sceneConfig.key)
                                .append(StrDecryptor.StringDecoder.decode("", ""))
                                .append(currentRandomStrategy)
                                .toString()
                                .let(Logger2::debug)
                            currentRandomStrategy
                        } else {
                            null
                        }
                        strategy
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            // A strategy without an id is neither listed nor saved in sceneStrategies.
            if (strategy != null) {
                // 场景策略非空
                strategy.strategy_id?.let {
                    info.add(it)
                    // 保存场景策略
                    sceneStrategies[sceneConfig.key] = strategy
                }
            }
        }
        //广告计划排序
        val policies = info.sorted()
        // The ids are sorted so the cached JSON compares equal whatever order the scenes came in.
        try {
            val strategy_policy = StrDecryptor.StringDecoder.decode("", "")
            //先通过GSON转为JSON,再使用JSONOBJECT.PUT
            val json = Gson().toJson(policies)

            // 如果与缓存的计划不一致，则进行上报更新
            if (json != MmkvStore.getString(strategy_policy, "")) {
                // The list is reported and cached only when the sorted ids differ from the cached
                // JSON, so a run with no change sends nothing.
                val jsonObj = JSONObject()

                //先转为JSONARRAY，再put到OBJECT内
                val jsonArray = JSONArray()
                for (policy in policies) {
                    jsonArray.put(policy)
                }

                jsonObj.put(StrDecryptor.StringDecoder.decode("", ""), jsonArray)
                // If AnalyticsReporter has no SDK instance, the report is skipped but the new JSON
                // is still cached, so it is not sent again while it stays unchanged.
                AnalyticsReporter.getSdk()?.user_uniqAppend(jsonObj)
                MmkvStore.putString(strategy_policy, json)
            }

        } catch (e: JSONException) {
            // Only JSONException is caught here. The report and the cache update are then skipped,
            // and loading goes on.
            e.printStackTrace()
        }

        // 配置是否加载完成
        isLoaded = if (AdSdkManager.sdkListener != null){
            false
        } else {
            true
        }
        // 配置发生变化回调通知
        if (AdSdkManager.sdkListener != null) {
            CoroutineScope(Dispatchers.Main).launch {
                notifyStrategyUpdated()
            }
        }
        StrDecryptor.StringDecoder.decode("", "").let(Logger2::debug)
    }

}
