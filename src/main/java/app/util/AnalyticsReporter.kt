/*
 * Sends app events and user properties to a ThinkingData instance. getSdk creates that instance on
 * first use from the config that AdSdkManager.loadSdkConfig returns, and initSdk sets it up. Each
 * track method fills a JSONObject and passes it to getSdk()?.track, so an event is dropped
 * silently while no instance exists. initSdk also passes the ThinkingData distinct id and the
 * device id to Adjust, and it calls AdSdkManager.initAdjust whether or not the config is usable.
 * trackingEnabled gates only the four-argument trackEvent, and customEventsEnabled gates
 * trackStringEvent and trackComplexEvent.
 */
package app.util

import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import app.ads.AdSdkManager
import app.ads.ConsentArgChecks
import app.ads.TextHelper
import StrDecryptor.StringDecoder
import billing.PurchaseTracker
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.adjust.sdk.Adjust
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.bean.ThinkingConfig
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

object AnalyticsReporter {
    /**
     * Stays null until initSdk gets a usable config, and getSdk tests it on every call, so a
     * failed start is tried again by the next event.
     */
    @JvmField var sdk: ThinkingAnalyticsSDK? = null
    /**
     * Both flags start false, so the methods they gate send nothing until other code sets them to
     * true.
     */
    @JvmField var customEventsEnabled = false
    @JvmField var trackingEnabled = false

    @JvmStatic
    fun getSdk(): ThinkingAnalyticsSDK? {
        // With no usable config, sdk is still null afterwards, and each later call loads the
        // config and runs initSdk again.
        if (sdk == null) {
            try {
                val configJson: SDKConfig? = AdSdkManager.loadSdkConfig()
                if (configJson != null) {
                    configJson.ta_config?.let {
                        // Prefers the current activity as the SDK context and falls back to the
                        // application when the reference is empty.
                        val activity = AdSdkManager.currentActivityRef.get()
                        if (activity != null) {
                            initSdk(activity, it)
                        } else {
                            initSdk(AdSdkManager.application, it)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure while loading the config or starting the SDK is only printed; sdk
                // stays null and the caller's track call is skipped.
                e.printStackTrace()
            }
        }
        return sdk
    }

    @JvmStatic
    fun trackEvent(code: Int, eventName: String?, message: String, ok: Boolean) {
        // Returns before any payload is built when tracking is off.
        if (!trackingEnabled) return
        val payload = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a null eventName leaves that
            // field out instead of failing.
            payload.put(StringDecoder.decode("", ""), eventName)
            payload.put(StringDecoder.decode("", ""), ok)
            payload.put(StringDecoder.decode("", ""), code)
            payload.put(StringDecoder.decode("", ""), message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun initSdk(wrapper: ContextWrapper, taConfig: ThinkingConfig?) {
        // A missing config, app id or server url skips ThinkingData setup but still starts Adjust,
        // and each later getSdk call then repeats this path, initAdjust included.
        if (taConfig == null || TextUtils.isEmpty(taConfig.app_id) || TextUtils.isEmpty(taConfig.server_url)) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            AdSdkManager.initAdjust()
            return
        }

        val config = TDConfig.getInstance(wrapper, taConfig.app_id.trim(), taConfig.server_url.trim())
        config.setDefaultTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")))
        config.setMode(TDConfig.ModeEnum.NORMAL)
        TDAnalytics.init(config)
        // The instance is read back from TDAnalytics.sInstances under this config's name once init
        // has run.
        sdk = TDAnalytics.sInstances[config.name]

        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        TDAnalytics.enableLog(AdSdkManager.verboseLogging)
        // Calibrates the SDK's event time against the device clock at setup.
        TDAnalytics.calibrateTime(System.currentTimeMillis())

        val distinctId = TDAnalytics.getDistinctId()
        // The distinct id is added as an Adjust global callback parameter before initAdjust runs.
        Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), distinctId)
        AdSdkManager.initAdjust()

        val deviceId = DeviceId.deviceId
        // Logs in with the device id only when it is non-empty; otherwise events keep the SDK's
        // own distinct id.
        if (!TextUtils.isEmpty(deviceId)) {
            TDAnalytics.login(deviceId)
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), deviceId)
        }

        // Passed as a callback rather than a fixed object, so each call rebuilds the properties
        // from the current default time zone.
        TDAnalytics.setDynamicSuperProperties { buildSuperProperties(wrapper) }
    }

    @JvmStatic
    fun buildSuperProperties(context: Context): JSONObject {
        val props = JSONObject()
        try {
            // The false argument asks for the standard-time name, so the value stays the same
            // through daylight-saving changes.
            props.put(StringDecoder.decode("", ""), TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
            props.put(StringDecoder.decode("", ""), EvlaLinSdk.getSDKVersionName(context))
        } catch (e: JSONException) {
            // A failed put keeps the keys already added, so the caller gets a partial object
            // rather than an exception.
            e.printStackTrace()
        }
        return props
    }

    @JvmStatic
    fun trackValueEvent(name: String, value: Double) {
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), name)
            // put throws JSONException for NaN or infinite doubles; for example, a value of NaN
            // sends the event with only the name field.
            payload.put(StringDecoder.decode("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackStringEvent(operation: String?, content: String) {
        // Returns early while custom events are off, so nothing is built or sent.
        if (!customEventsEnabled) return
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), operation)
            payload.put(StringDecoder.decode("", ""), content)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackComplexEvent(reason: String?, type: Int, detail: String?, errMsg: String?) {
        // This check runs before the customEventsEnabled gate, so it happens even when the event
        // is not sent.
        ConsentArgChecks.checkArgs(detail, TextHelper.resolveText("", "", reason, "", ""), "", "", errMsg)
        if (!customEventsEnabled) return
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), reason)
            payload.put(StringDecoder.decode("", ""), detail)
            payload.put(StringDecoder.decode("", ""), type)
            payload.put(StringDecoder.decode("", ""), errMsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackFlagEvent(name: String, flag: Boolean) {
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), name)
            payload.put(StringDecoder.decode("", ""), flag)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackEvent(productName: String?, isSubscribe: Boolean, isSuccess: Boolean, orderId: String, errorCode: Int, errorMsg: String) {
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), productName)
            payload.put(StringDecoder.decode("", ""), isSubscribe)
            payload.put(StringDecoder.decode("", ""), orderId)
            payload.put(StringDecoder.decode("", ""), isSuccess)
            // The error code and message are added only on failure, so a successful purchase sends
            // at most four fields.
            if (!isSuccess) {
                payload.put(StringDecoder.decode("", ""), errorCode)
                payload.put(StringDecoder.decode("", ""), errorMsg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackEvent(eventName: String?, message: String, ok: Boolean) {
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), eventName)
            payload.put(StringDecoder.decode("", ""), ok)
            payload.put(StringDecoder.decode("", ""), message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackResultEvent(code: Int, eventName: String?, message: String, ok: Boolean) {
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), eventName)
            payload.put(StringDecoder.decode("", ""), ok)
            // On success only the name and flag are sent; code and message are added for failures
            // alone.
            if (!ok) {
                payload.put(StringDecoder.decode("", ""), code)
                payload.put(StringDecoder.decode("", ""), message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun trackFullEvent(category: String?, style: String, action: String?, formatId: Int, latencyMs: Double, errMsg: String?, errEnum: String) {
        // Runs on every call, since this method has no enable flag.
        ConsentArgChecks.checkArgs(style, TextHelper.resolveText("", "", category, "", ""), "", "", action)
        val payload = JSONObject()
        try {
            payload.put(StringDecoder.decode("", ""), category)
            payload.put(StringDecoder.decode("", ""), style)
            payload.put(StringDecoder.decode("", ""), action)
            payload.put(StringDecoder.decode("", ""), formatId)
            payload.put(StringDecoder.decode("", ""), latencyMs)
            payload.put(StringDecoder.decode("", ""), errMsg)
            payload.put(StringDecoder.decode("", ""), errEnum)
            val skuMap = PurchaseTracker.skuMap
            // A price is added only when style is a key in PurchaseTracker.skuMap; a null mapped
            // value adds nothing.
            if (skuMap.containsKey(style)) {
                val price = skuMap[style]?.let { java.lang.Float.valueOf(it.toFloat()) }
                payload.put(StringDecoder.decode("", ""), price)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), payload)
    }

    @JvmStatic
    fun setUserFlag(flag: Boolean) {
        val payload = JSONObject()
        // A stored -1, the default, means no value has been saved yet, so the first call always
        // writes and reports.
        val stored = MmkvStore.getInt(StringDecoder.decode("", ""), -1)
        if (stored == -1) {
            MmkvStore.putInt(StringDecoder.decode("", ""), if (flag) 1 else 0)
            payload.put(StringDecoder.decode("", ""), flag)
            // Sent with user_set, so it becomes a user property rather than an event.
            getSdk()?.user_set(payload)
        } else {
            // Nothing to report when the stored value already matches
            if ((stored == 1 && flag) || (stored == 0 && !flag)) return
            // Any stored value that differs, including one other than 0 or 1, is overwritten and
            // sent; for example, a stored 0 with flag true writes 1 and reports true.
            MmkvStore.putInt(StringDecoder.decode("", ""), if (flag) 1 else 0)
            payload.put(StringDecoder.decode("", ""), flag)
            getSdk()?.user_set(payload)
        }
    }
}
