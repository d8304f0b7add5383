/*
 * Sends analytics events and user-property operations to the ThinkingData SDK that
 * AnalyticsReporter provides. It buffers them in memory while that SDK is not yet available. Both
 * public tracking methods first replay the whole buffer, then send their own payload. A buffered
 * entry therefore goes out only on the next tracking call after the SDK appears. Replayed entries
 * all pass through processUserEvent. A buffered type that matches one of the USER_ constants
 * becomes a user-property call, and any other type becomes a named event. Timestamp helpers return
 * the SDK's formatted time, or an empty string while the SDK is missing.
 */
package com.evlaLin.mediation.sdk

import StrDecryptor.StringDecoder
import app.ads.StringAppendAndBuild

import app.util.AnalyticsReporter
import app.util.Logger2

import androidx.annotation.Keep

import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

@Keep
object StatisticsUtils {

    /**
     * The USER_ constants are decoded once when the object is initialized. processUserEvent
     * matches them by string equality, and an unmatched type is tracked as an event name.
     */
    @JvmField
    val USER_ADD = StringDecoder.decode("", "")
    @JvmField
    val USER_APPEND = StringDecoder.decode("", "")
    @JvmField
    val USER_UNIQ_APPEND = StringDecoder.decode("", "")
    @JvmField
    val USER_SET_ONCE = StringDecoder.decode("", "")
    @JvmField
    val USER_SET = StringDecoder.decode("", "")
    @JvmField
    val USER_UNSET = StringDecoder.decode("", "")

    // 待执行的统计事件
    private val eventCache: MutableList<HashMap<String, String>> = ArrayList()

    /**
     * 初始化前调用的事件，保存起来，统计sdk初始化后会把这些事件上报
     */
    private fun cacheEvent(pair: Pair<String, String>) {
        // Stores the type and the JSON payload under two decoded keys. checkStatistCache reads
        // them back under the same two keys.
        val eventMap = hashMapOf(
            StringDecoder.decode("", "") to pair.first,
            StringDecoder.decode("", "") to pair.second
        )
        eventCache.add(eventMap)
    }

    /**
     * 上报初始化未完成前的统计事件
     */
    private fun checkStatistCache(analyticsSDK: ThinkingAnalyticsSDK) {
        // The first pass keeps only entries whose type and payload are both non-blank. Other
        // entries are dropped silently when the cache is cleared.
        val list: MutableList<HashMap<String, String>> = ArrayList()
        for (cacheMap in eventCache) {
            val eventKey =
                cacheMap[StringDecoder.decode("", "")]
            val eventValue =
                cacheMap[StringDecoder.decode("", "")]
            if (!(eventKey.isNullOrBlank() || eventValue.isNullOrBlank())
            ) {
                list.add(cacheMap)
            }
        }
        for (cacheMap in list) {
            val eventKey =
                cacheMap[StringDecoder.decode("", "")]
            val eventValue =
                cacheMap[StringDecoder.decode("", "")]
            if (!(eventKey.isNullOrBlank() || eventValue.isNullOrBlank())
            ) {
                // The repeated blank check lets the compiler treat both values as non-null
                // Strings.
                processUserEvent(analyticsSDK, eventKey, eventValue)
            }
        }
        // Cleared after the replay, so each buffered entry is sent at most once. An entry whose
        // JSON fails to parse is lost, not re-queued.
        eventCache.clear()
    }

    private fun processUserEvent(
        analyticsSDK: ThinkingAnalyticsSDK,
        userEventType: String,
        eventValue: String
    ) {
        try {
            // Invalid JSON such as "abc" throws here. Only the stack trace is printed, and nothing
            // is sent.
            val proper = JSONObject(eventValue)
            when (userEventType) {
                USER_ADD -> analyticsSDK.user_add(proper)
                USER_APPEND -> analyticsSDK.user_append(proper)
                USER_UNIQ_APPEND -> analyticsSDK.user_uniqAppend(proper)
                USER_SET -> analyticsSDK.user_set(proper)
                USER_SET_ONCE -> analyticsSDK.user_setOnce(proper)
                // Unset is the only operation given an explicit time, the current Date.
                USER_UNSET -> analyticsSDK.user_unset(proper, Date())
                else -> analyticsSDK.track(userEventType, proper)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Calls AnalyticsReporter.getSdk() on every read, with no caching. A null result means events
     * must be buffered.
     */
    val thinkingAnalyticsSDK: ThinkingAnalyticsSDK?
        /**
         * 获取统计ThinkingAnalyticsSDK 实例对象 获取到之前，先把统计事件存在缓存
         */
        get() = AnalyticsReporter.getSdk()

    /**
     * 根据Date对象 获取 统计格式化的日期时间
     */
    fun getTimeByDate(date: Date): String {
        val analyticsSdk = AnalyticsReporter.getSdk()
        // Returns "" while the SDK is unavailable.
        return analyticsSdk?.getTimeString(date) ?: ""
    }

    /**
     * 根据毫秒数 获取 统计格式化的日期时间
     *
     * @param millis 毫秒数
     */
    fun getTimeByTimeMillis(millis: Long): String {
        val date = Date(millis)
        val analyticsSdk = AnalyticsReporter.getSdk()
        return analyticsSdk?.getTimeString(date) ?: ""
    }

    /**
     * 设置每个事件统计的公共参数
     */
    @Keep
    fun setSuperProperties(jsonStr: String) {
        // If jsonStr is not valid JSON, the JSONObject constructor throws before
        // setSuperProperties runs. The raw string is then only logged.
        try {
            val jsonObject = JSONObject(jsonStr)
            TDAnalytics.setSuperProperties(jsonObject)
        } catch (e: Exception) {
            Logger2.debug(
                Logger2.TAG,
                StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), jsonStr)
            )
        }
    }

    /**
     * 统计事件的上报
     */
    @Keep
    fun trackEvent(key: String, jsonStr: String) {
        // A blank payload is discarded, not cached.
        if (jsonStr.isBlank()) {
            // 上报事件属性为空
            return
        }
        val analyticsSdk = thinkingAnalyticsSDK
        if (null != analyticsSdk) {
            checkStatistCache(analyticsSdk)
            // result is Unit when the event was tracked or its JSON failed to parse, and both
            // cases return. It is null only when the second getSdk call returns null, and then the
            // event falls through to the cache.
            val result = try {
                val sdk = AnalyticsReporter.getSdk()
                if (null != sdk) {
                    val jsonObject = JSONObject(jsonStr)
                    sdk.track(key, jsonObject)
                    Unit
                } else {
                    null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Unit
            }
            if (result != null) {
                return
            }
        }
        // 统计实例不可用时先缓存事件
        cacheEvent(Pair(key, jsonStr))
    }

    /**
     * 统计事件的上报
     *
     * @param userType 可选值(参数中的USER_ 开头)：
     * USER_SET          设置用户属性
     * USER_SET_ONCE     初次设置用户属性
     * USER_UNSET        删除用户属性
     * USER_ADD          用户属性累加，必须是数值
     * USER_APPEND       为用户的列表类型的属性，增添一个或多个元素。
     * USER_UNIQ_APPEND  为用户的列表类型的属性，增添一个或多个元素，会自动对数据进行去重
     */
    @Keep
    fun trackUserEvent(userType: String, jsonStr: String) {
        if (jsonStr.isBlank()) {
            // 上报事件属性为空
            return
        }
        val analyticsSdk = thinkingAnalyticsSDK
        if (null != analyticsSdk) {
            checkStatistCache(analyticsSdk)
            // JSON errors are caught inside processUserEvent, so a bad payload is dropped, not
            // cached.
            processUserEvent(analyticsSdk, userType, jsonStr)
        } else {
            cacheEvent(Pair(userType, jsonStr))
        }
    }

    /**
     * 统计事件的上报
     */
    @Keep
    fun trackEvent(key: String) {
        // An empty JSONObject serializes to "{}", which is not blank. This event is therefore
        // never rejected by trackEvent's blank check.
        val valueMap = JSONObject()
        trackEvent(key, valueMap.toString())
    }
}
