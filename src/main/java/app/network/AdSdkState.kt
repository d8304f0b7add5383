/*
 * Holds the app's ad strategy state: scene configs read from local storage, one chosen strategy
 * per scene, and the global switches and weights taken from one scene's ad_cond table.
 * loadStrategies parses the stored list into sceneConfigs and picks a strategy for each scene
 * through selectStrategy, which remembers the pick in MmkvStore. It then passes the chosen
 * strategy of one scene to applyAdCond, which overwrites the public fields. The init block seeds
 * strategyCache with built-in strategies that applyAdCond falls back on when it gets null. All
 * state is plain unsynchronized vars, and saveToken and startLoad use boolean flags to skip repeat
 * launches.
 */
package app.network

import android.text.TextUtils
import app.ads.StringAppendAndBuild.appendDecodedAndBuild
import app.ads.LookupStringHelper.decodeThenCombine
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.MmkvStore
import app.util.WeightedRandom.pickWeightedIndex
import cn.thinkingdata.analytics.TDAnalytics
import com.google.gson.Gson
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.Strategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util.AnalyticsReporter
import app.ads.AdSdkManager
import app.ads.NetworkCheckCallback

/**
 * 广告场景策略的缓存、选择以及 ad_cond 配置的解析
 */
internal object AdSdkState {
    /**
     * Replaced only when ad_cond carries non-blank map text. A blank or missing entry keeps the
     * previous map, which is null until the first non-blank one arrives.
     */
    var configMap: LinkedHashMap<String, String>? = null
    /**
     * Follows the same rule as configMap and is filled by parseKeyValueMap, so entries whose value
     * is not a number never appear here.
     */
    var extraParams: Map<String, Double>? = null

    /**
     * Set by applyAdCond; it becomes false when the key is missing or its value is neither a
     * Boolean nor exact "true"/"false" text.
     */
    var regionCheckEnabled: Boolean = false
    var enableFeatureB: Boolean = false
    var flagC: Boolean = false

    /**
     * Read from ad_cond as an Int: a number is truncated, so 2.9 gives 2, and unparseable text
     * gives 0.
     */
    var adLimit: Int = 0
    /**
     * Keyed by scene_name, so a later config with the same scene name in the stored list replaces
     * the earlier one.
     */
    val sceneConfigs: MutableMap<String, AdStrategyConfig> = mutableMapOf()

    /**
     * Built-in strategies, filled once in init and never from storage; applyAdCond reads one of
     * them when it is called with null.
     */
    val strategyCache = mutableMapOf<String, Strategy>()

    var isReady: Boolean = false
    // 广告加载相关
    var isLoading: Boolean = false
    var pendingCallback: NetworkCheckCallback?=null

    var lastRunAt =0L
    /**
     * Guards saveToken. It becomes true before the sync is launched, and within this object only
     * resetState sets it back.
     */
    var isFetching = false

    /**
     * Login hook: fetches the ad strategies of this user id, once at a time
     */
    fun saveToken(uuid: String) {
        // A second call while a sync is pending returns at once, and the uuid of that call is
        // dropped.
        if (isFetching) return
        isFetching = true
        // The sync runs in a new coroutine on the main dispatcher, so this call returns before the
        // sync finishes.
        CoroutineScope(Dispatchers.Main).launch { StrategyConfigSync(uuid).sync() }
    }

    /**
     * Network restored: forget the fetch state so that the next login hook fetches again
     */
    fun resetState() {
        isFetching = false
        lastRunAt = 0L
    }

    /**
     * Empty only until init runs; after that, init and applyAdCond overwrite it, and
     * resolveSdkType compares it with a decoded marker.
     */
    var defaultSdkType: String = ""

    /**
     * Holds three items after init and after every applyAdCond; the fallback for each position is
     * 0, 2 and 100 in that order.
     */
    var rateWeights = listOf<Int>()
    var countWeights = listOf<Int>()

    /**
     * Runs on first access to the object, after the property initializers above it, so its values
     * replace the empty defaults of defaultSdkType, rateWeights and countWeights.
     */
    init {
        strategyCache.clear()
        // 各场景的默认策略
        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 3,
                StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                StringDecoder.decode("", "") to false,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 9999,
                StringDecoder.decode("", "") to true
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 4,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 2,
                StringDecoder.decode("", "") to 30
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 6,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 2,
                StringDecoder.decode("", "") to 30
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 3,
                StringDecoder.decode("", "") to 30
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 0,
                StringDecoder.decode("", "") to 30,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 180,
                StringDecoder.decode("", "") to 30
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 3,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 9999
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 3,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 20
            ),
            0,
            100,
            ""
        )

        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to 3,
                StringDecoder.decode("", "") to 5,
                StringDecoder.decode("", "") to 20
            ),
            0,
            100,
            ""
        )

        // Unlike the earlier entries, this one passes 1 as its second argument and reads the SDK
        // config during init. It uses a decoded fallback when the config or its default_sdk_type
        // is null.
        strategyCache[StringDecoder.decode("","")] = Strategy(
            mutableMapOf<String, Any>(
                StringDecoder.decode("", "") to true,
                StringDecoder.decode("", "") to false,
                StringDecoder.decode("", "") to 0,
                StringDecoder.decode("", "") to false,
                StringDecoder.decode("", "") to false,
                StringDecoder.decode("", "") to (AdSdkManager.loadSdkConfig()?.ad_config?.default_sdk_type
                    ?: StringDecoder.decode("", ""))
            ),
            1,
            100,
            ""
        )

        defaultSdkType = StringDecoder.decode("", "")

        // These are the same defaults applyAdCond uses when the ad_cond text does not split into
        // exactly three or two parts.
        rateWeights = listOf(0, 2, 100)
        countWeights = listOf(0, 30)
    }

    /**
     * 选择策略
     */
    fun selectStrategy(sceneName: String): Strategy? {
        // Unknown scenes, and scenes with a null or empty strategy list, give null without reading
        // or writing storage.
        val sceneConfig = sceneConfigs[sceneName] ?: return null

        val strategies = sceneConfig.strategy ?: emptyList()
        if (strategies.isEmpty()) return null

        val mmkvps = MmkvStore
        // 优先沿用该场景上次选中的策略
        val key = StringDecoder.decode("", "") + sceneName
        // The choice is sticky: a stored id is reused only while a strategy with that id is still
        // in the scene's list. If it was removed, a fresh pick is made and stored.
        val lastStrategyId = mmkvps.getString(key, "")
        if (lastStrategyId.isNotBlank()) {
            val matched = strategies.find { it.strategy_id == lastStrategyId }
            if (matched != null) {
                return matched
            }
        }

        // 按各策略的 rate 加权选取，并保存选中结果
        val rates = ArrayList(strategies.map { it.rate })
        // The seed joins a stored prefix with a hash of the scene name, so scenes sharing one
        // prefix still get different seeds. pickWeightedIndex receives this seed and one rate per
        // strategy, in list order.
        val seedPrefix = mmkvps.getString(StringDecoder.decode("", ""), "")

        val seed = seedPrefix + RequestSigner.hashHex(sceneName)
        val pickedIndex = pickWeightedIndex(seed, rates)

        // The index is bounds-checked, so an out-of-range result from the helper returns null and
        // stores nothing.
        if (pickedIndex in strategies.indices) {
            val picked = strategies[pickedIndex]
            val saveKey = appendDecodedAndBuild("", "", StringBuilder(), sceneName)
            mmkvps.putString(saveKey, picked.strategy_id)
            return picked
        }
        return null
    }

    /**
     * Looks only at the built-in defaults from init, never at sceneConfigs.
     */
    fun getCachedStrategy(key: String): Strategy? {
        return strategyCache[key]
    }
    /**
     * 从存储中读取各场景的策略配置并解析
     */
    fun loadStrategies() {
        val mmkvps = MmkvStore
        val strategiesJson = decodeThenCombine("", "", mmkvps, "")
        // TextUtils.isEmpty is true for both null and "", so when nothing is stored, sceneConfigs
        // and the ad_cond fields stay as they were.
        if (TextUtils.isEmpty(strategiesJson)) return

        val type = Types.newParameterizedType(
            List::class.java,
            AdStrategyConfig::class.java
        )

        // A malformed string makes fromJson throw, and that is not caught in this method; a null
        // result simply skips the loop.
        val listAdapter = HttpClientHolder.moshi.adapter<List<AdStrategyConfig>>(type)

        val configs = listAdapter.fromJson(strategiesJson)
        val strongIds = mutableListOf<String>()
        // sceneConfigs must hold the entry before selectStrategy runs, because selectStrategy
        // reads the scene's list from sceneConfigs.
        configs?.forEach{
            // 直接更新内存缓存
            sceneConfigs[it.scene_name] = it
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") +it.scene_name+StringDecoder.decode("", "") + it.toString())
            // Selection runs for every scene and stores each new pick; only scenes that got a
            // strategy add an id to the list.
            val strategy = selectStrategy(it.scene_name)
            val strategyId = strategy?.strategy_id
            if (strategyId != null) {
                strongIds.add(strategyId)
            }
            // Only the scene whose name equals this decoded name drives applyAdCond. A null pick
            // for that scene makes applyAdCond use the built-in default.
            if (StringDecoder.decode("", "") == it.scene_name) {
                applyAdCond(strategy)
            }
        }
        // The sorted copy goes into the report, while the change check compares the JSON of the
        // ids in scene order with the stored string.
        val sorted = strongIds.sorted()
        // 将 List 转换为 JSON 字符串
        val jsonString: String
        try {
            val gson = Gson()
            jsonString = gson.toJson(strongIds)
            // The report and the save happen only when this JSON differs from the last stored one,
            // so an unchanged list is not reported again.
            if (jsonString != mmkvps.getString(StringDecoder.decode("", ""), "")) {
                // 将排序后的策略 id 放入 JSONArray，调用 user_uniqAppend 方法
                val paramsJSONArray = JSONObject()
                val jsonArray = JSONArray()
                sorted.forEach {
                    jsonArray.put(it)
                }
                paramsJSONArray.put(StringDecoder.decode("", ""), jsonArray)
                // When getSdk returns null, the report is skipped but the new JSON is still stored
                // on the next line.
                AnalyticsReporter.getSdk()?.user_uniqAppend(paramsJSONArray)
                mmkvps.putString(StringDecoder.decode("", ""), jsonString)
            }

        } catch (e: JSONException) {
            // Only JSONException is caught here; when it is thrown, the stored JSON string keeps
            // its previous value.
            e.printStackTrace()
        }
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
    }

    /**
     * Splits the input on a decoded outer separator and drops empty pieces, then splits each piece
     * once on a decoded inner separator. A piece with key k and value "1.5" yields k to 1.5.
     * Pieces without the inner separator or with a non-numeric value are skipped, and toMap keeps
     * the last value for a repeated key.
     */
    fun parseKeyValueMap(input: String): Map<String, Double> {
        return input.split(StringDecoder.decode("", ""))
            .filter { it.isNotEmpty() }
            .flatMap { pair ->
                val (key, value) = pair.split(StringDecoder.decode("", ""), limit = 2)
                    .takeIf { it.size == 2 }
                    ?: return@flatMap emptyList()
                val db = value.toDoubleOrNull() ?: return@flatMap emptyList()
                listOf(key to db)
            }
            .toMap()
    }

    /**
     * 开始加载；若已在加载中则只记录日志并返回
     *
     * @param position 要加载的位置
     */
     fun startLoad(position: String) {
        // 如果已经在加载，记录日志后直接返回
        if (isLoading) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }

        // Set before the coroutine starts, so a second call during the wait only logs. Nothing in
        // this object sets it back to false.
        isLoading = true
        CoroutineScope(Dispatchers.Main).launch {
            // The await runs in a new scope on the main dispatcher, so startLoad itself returns
            // without waiting.
            FlagWaiter().await()
        }
    }

    /**
     * 确定当前有效的 SDK 类型
     */
    fun resolveSdkType(): String {
        // When defaultSdkType equals the decoded marker, the answer depends on the ad network name
        // compared after lowercase(), and a blank name takes the second branch. Otherwise the
        // stored value is returned unchanged.
        if (defaultSdkType == StringDecoder.decode("", "")) {
            val ad_network = AdSdkManager.getAdNetworkName()
            if (ad_network.isNotBlank() && StringDecoder.decode(
                    "",
                    ""
                ) == ad_network.lowercase()
            ) {
                return StringDecoder.decode("", "")
            }
            return StringDecoder.decode("", "")
        } else {
            return defaultSdkType
        }
    }

    fun applyAdCond(strategy: Strategy?) {

        // A null strategy falls back to a built-in default from strategyCache. If the result has
        // no ad_cond, none of the fields below change.
        val finalstrategy = strategy?: getCachedStrategy(StringDecoder.decode("", ""))
        val adCond = finalstrategy?.ad_cond
        adCond?.let {
            // Each read has its own try, so a failing entry only resets its own field to the value
            // in its catch and leaves the others intact.
            val logEnabled = try {
                it.getAs(StringDecoder.decode("", ""), true)
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }

            regionCheckEnabled = try {
                it.getAs(StringDecoder.decode("", ""), false)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            enableFeatureB = try {
                it.getAs(StringDecoder.decode("", ""), false)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            adLimit = try {
                it.getAs(StringDecoder.decode("", ""), 0)
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }


            // The configured SDK type becomes the default, so an ad_cond without this key keeps
            // the type from the SDK config.
            val configSdkType =
                AdSdkManager.loadSdkConfig()?.ad_config?.default_sdk_type
                    ?: StringDecoder.decode("", "")
            defaultSdkType = try {
                it.getAs(StringDecoder.decode("", ""), configSdkType)
            } catch (e: Exception) {
                e.printStackTrace()
                configSdkType
            }

            val customEventsOn = try {
                it.getAs(StringDecoder.decode("", ""), false)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            AnalyticsReporter.customEventsEnabled = customEventsOn

            val trackingOn = try {
                it.getAs(StringDecoder.decode("", ""), false)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            AnalyticsReporter.trackingEnabled = trackingOn

            val paramMapString =
                try {
                    it.getAs(StringDecoder.decode("", ""), "")
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            // Blank text keeps the previous configMap instead of clearing it.
            if (paramMapString.isNotBlank()) {
                configMap = parseToMap(paramMapString)
            }

            val paramstring = try {
                it.getAs(StringDecoder.decode("", ""), "")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            if (paramstring.isNotBlank()) {
                extraParams = parseKeyValueMap(paramstring)
            }


            val rateWeightsText =
                try {
                    it.getAs(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    StringDecoder.decode("", "")
                }
            // Exactly three parts are needed, and each part falls back on its own: "5", "x", "80"
            // gives [5, 2, 80], while two or four parts give [0, 2, 100].
            val adsRateList = rateWeightsText.split(Regex(StringDecoder.decode("", "")))
            val paramCount = adsRateList.size
            rateWeights = if (3 == paramCount) {
                val rateA = adsRateList[0].toIntOrNull() ?: 0
                val rateB = adsRateList[1].toIntOrNull() ?: 2
                val rateC = adsRateList[2].toIntOrNull() ?: 100
                listOf(rateA, rateB, rateC)
            } else {
                listOf(0, 2, 100)
            }

            val adLimitWeightContent =
                try {
                    it.getAs(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    StringDecoder.decode("", "")
                }
            val adLimitWeightContentList = adLimitWeightContent.split(Regex(StringDecoder.decode("", "")))
            val adLimitWeightContentListCount = adLimitWeightContentList.size
            // Follows the same rule with two parts: "10" and "y" give [10, 30], and any other part
            // count gives [0, 30].
            countWeights = if (2 == adLimitWeightContentListCount) {
                val adLimitWeightA = adLimitWeightContentList[0].toIntOrNull() ?: 0
                val adLimitWeightB = adLimitWeightContentList[1].toIntOrNull() ?: 30
                listOf(adLimitWeightA, adLimitWeightB)
            } else {
                listOf(0, 30)
            }

            // The mediation log switch follows logEnabled from ad_cond, while the analytics log
            // follows AdSdkManager.verboseLogging, not ad_cond.
            EvlaLinSdk.setOpenLog(logEnabled)
            TDAnalytics.enableLog(
                AdSdkManager.verboseLogging
            )
            // Indexing rateWeights[2] and countWeights[1] cannot fail here, because both lists
            // were just rebuilt with three and two items.
            Logger2.debug(
                StringBuilder()
                    .append(StringDecoder.decode("", ""))
                    .append(logEnabled)
                    .append(StringDecoder.decode("", ""))
                    .append(regionCheckEnabled)
                    .append(StringDecoder.decode("", ""))
                    .append(adLimit)
                    .append(StringDecoder.decode("", ""))
                    .append(trackingOn)
                    .append(StringDecoder.decode("", ""))
                    .append(customEventsOn)
                    .append(StringDecoder.decode("", ""))
                    .append(configMap)
                    .append(StringDecoder.decode("", ""))
                    .append(rateWeights[0]).append(StringDecoder.decode("", ""))
                    .append(rateWeights[1]).append(StringDecoder.decode("", ""))
                    .append(rateWeights[2])
                    .append(StringDecoder.decode("", ""))
                    .append(countWeights[0]).append(StringDecoder.decode("", ""))
                    .append(countWeights[1])
                    .append(StringDecoder.decode("", ""))
                    .append(extraParams)
                    .toString()
            )
        }
    }

    /**
     * Splits on one decoded regex into entries and drops empty ones, then splits each entry once
     * on a second regex, so the value keeps any later separators. Entries without a second part
     * are skipped. A repeated key keeps its first position in the LinkedHashMap but takes the last
     * value.
     */
    fun parseToMap(param: String): LinkedHashMap<String, String> {
        val paramMap = LinkedHashMap<String, String>()
        val params = param.split(Regex(StringDecoder.decode("", "")))
            .filter { it.isNotEmpty() }
        params.forEach { item ->
            val p = item.split(Regex(StringDecoder.decode("", "")), limit = 2)
            if (p.size == 2) paramMap[p[0]] = p[1]
        }
        return paramMap
    }

    /**
     * 按目标类型从条件表中取值；键不存在或值无法转换时返回默认值
     */
    private inline fun <reified T : Any> Map<String, Any>.getAs(key: String, default: T): T {
        // A missing key returns the default without any conversion.
        if (!containsKey(key)) return default
        var value: Any? = get(key)
        // Conversion follows the reified type. For Int, 3.7 gives 3 and "12" gives 12, while "abc"
        // gives the default. For Boolean, only exact "true" or "false" text is accepted, so "TRUE"
        // gives the default.
        value = when (T::class) {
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
            // Any stored value is turned into text here, so the number 5 read as a String gives
            // "5"; text equal to the decoded marker gives the default.
            String::class -> {
                val text = value.toString()
                if (text == StringDecoder.decode("", "")) default else text
            }
            Boolean::class -> when (value) {
                is Boolean -> value
                is String -> value.toBooleanStrictOrNull() ?: default
                else -> default
            }
            else -> if (value is T) value else default
        }
        if (value == null) {
            throw NullPointerException(StringDecoder.decode("", ""))
        }
        // Each branch above yields either a converted value of type T or the default, which is why
        // this unchecked cast holds.
        return value as T
    }
}
