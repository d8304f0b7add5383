/*
 * Turns ad lifecycle events for one AdSlot into debug log lines, listener callbacks, analytics
 * events and persisted counters and timestamps. Each method first builds a log message from
 * session.key and its arguments, then updates shared session fields such as requestId, adKey,
 * loadedAt, retryCount, provider and ad.loaded. Events are sent as JSONObjects through
 * AnalyticsReporter.getSdk(), mostly gated by customEventsEnabled or trackingEnabled. The show and
 * revenue paths keep per-day counts in a DailyData record saved as JSON under MmkvStore.dailyKey.
 * reportAdShown sets AdController.fullScreenAdShowing for full-screen types and reportAdDismissed
 * clears it, while load errors with one code and ad requests launch runRetryTask on the main
 * dispatcher.
 */
package ad.report

import StrDecryptor.StringDecoder
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.AdType
import app.ads.BuildStringHelper
import app.ads.ConsentArgChecks
import app.ads.ForegroundTracker
import app.ads.IntAppendHelper
import app.ads.StringAppendAndBuild
import app.ads.StringAppendHelper
import app.ads.TextHelper
import app.util.AnalyticsReporter
import app.util.TimeUtil
import app.util.Logger2
import app.util.MmkvStore
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import android.text.TextUtils
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The slot passed in is mutable state shared with every method here: each one reads config.type
 * and config.adPosition, and several write back request and loading fields.
 */
class AdEventReporter(private val session: AdSlot) {

    /**
     * Logs the revenue, runs ConsentArgChecks, sends a custom event when customEventsEnabled, and
     * for interstitials whose adKey matches a fixed value adds one to a stored daily count.
     */
    fun reportRevenue(requestId: String?, adKey: String, price: Double) {
        val message = StringAppendHelper.appendDecoded(
            "", "",
            StringAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), requestId),
            adKey
        ).append(StringDecoder.decode("", "")).append(price).toString()
        Logger2.debug(Logger2.TAG, message)

        val adType = session.config.type.placementId
        val ecpm = session.config.adPosition
        // The price is scaled by 1000 before it is sent, so a price of 0.0035 is reported as 3.5.
        val value = price * 1000
        val placement =
            TextHelper.resolveText("", "", requestId, "", "")
        ConsentArgChecks.checkArgs(adType, placement, "", "", ecpm)

        // A JSONException from put is caught and printed, so a bad value drops only this event and
        // not the counter update below. If getSdk() returns null, the event is skipped without an
        // error.
        if (AnalyticsReporter.customEventsEnabled) {
            try {
                val adEvent = JSONObject()
                adEvent.put(StringDecoder.decode("", ""), requestId)
                adEvent.put(StringDecoder.decode("", ""), adType)
                adEvent.put(StringDecoder.decode("", ""), ecpm)
                adEvent.put(StringDecoder.decode("", ""), adKey)
                adEvent.put(StringDecoder.decode("", ""), value)
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), adEvent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The counter runs only when both conditions hold. For any other ad type or adKey the
        // method ends after the event.
        if (StringDecoder.decode("", "") == adKey && AdType.INTERSTITIAL == session.config.type) {
            val todayCount =
                MmkvStore.getDailyTimes(StringDecoder.decode("", ""))
            val timesKey = StringDecoder.decode("", "")
            // The stored count is read and then incremented, so a stored 4 is written back as 5.
            val newCount = todayCount + 1
            // Counts are kept per day; a stored record from another day is replaced
            val today = TimeUtil.formatNow()
            val dailyKey = MmkvStore.dailyKey
            val savedJson = MmkvStore.getString(dailyKey, "")
            var dailyData: DailyData? =
                if (savedJson.isNotEmpty()) Gson().fromJson(savedJson, DailyData::class.java) else null
            // A fresh empty record is written at once when nothing is stored or the saved date
            // differs from today, so the put below always lands in a record for today.
            if (dailyData == null || today != dailyData.date) {
                dailyData = DailyData(today, LinkedHashMap())
                MmkvStore.putString(dailyKey, Gson().toJson(dailyData))
            }
            dailyData.timesMap.put(timesKey, newCount)
            // The whole map is serialized again after the put, which overwrites the write made in
            // the date check above.
            MmkvStore.putString(dailyKey, Gson().toJson(dailyData))
        }
    }

    /**
     * Does the same logging, consent check and gated custom event as reportRevenue, then sends a
     * second event with the request id and scaled value. It has no daily counter.
     */
    fun reportRewarded(requestId: String?, adKey: String, price: Double) {
        val message = StringAppendHelper.appendDecoded(
            "", "",
            StringAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), requestId),
            adKey
        ).append(StringDecoder.decode("", "")).append(price).toString()
        Logger2.debug(Logger2.TAG, message)

        val adType = session.config.type.placementId
        val ecpm = session.config.adPosition
        val value = price * 1000
        val placement =
            TextHelper.resolveText("", "", requestId, "", "")
        ConsentArgChecks.checkArgs(adType, placement, "", "", ecpm)

        if (AnalyticsReporter.customEventsEnabled) {
            try {
                val adEvent = JSONObject()
                adEvent.put(StringDecoder.decode("", ""), requestId)
                adEvent.put(StringDecoder.decode("", ""), adType)
                adEvent.put(StringDecoder.decode("", ""), ecpm)
                adEvent.put(StringDecoder.decode("", ""), adKey)
                adEvent.put(StringDecoder.decode("", ""), value)

                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), adEvent)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // This second event is not gated by customEventsEnabled and is sent whenever getSdk()
        // returns non-null.
        try {
            val payload = JSONObject()
            payload.put(StringDecoder.decode("", ""), requestId)
            payload.put(StringDecoder.decode("", ""), value)
            AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), payload)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs in this order: listener callback, clearing the provider, marking the ad loaded,
     * full-screen flags, display counter, foreground level, timestamps, a type-specific event, and
     * then the same consent check, custom event and interstitial counter as reportRevenue.
     */
    fun reportAdShown(requestId: String, adKey: String, price: Double) {
        val message = StringAppendHelper.appendDecoded(
            "", "",
            StringAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), requestId),
            adKey
        ).append(StringDecoder.decode("", "")).append(price).toString()
        Logger2.debug(Logger2.TAG, message)

        if (session.callback != null) {
            session.callback?.onAdEvent(requestId)
        }

        // With provider cleared, a later reportAdStart has nothing to invoke until provider is
        // assigned again.
        session.provider = null
        var adInfo = session.ad
        if (adInfo != null) {
            adInfo.loaded = true
        }

        // The full-screen types set AdController.fullScreenAdShowing here. reportAdDismissed
        // resets it for the same three types.
        if (AdType.SPLASH == session.config.type || AdType.INTERSTITIAL == session.config.type || AdType.REWARD == session.config.type) {
            AdSdkManager.scheduleDismissLoading()
            AdController.fullScreenAdShowing = true
        }

        // The key joins a decoded prefix with the ad's placement. If session.ad is null, Kotlin
        // string concatenation appends the text "null", so all such shows share one key.
        val displayKey = StringDecoder.decode("", "") + session.ad?.placement
        val displayCount = MmkvStore.getDailyTimes(displayKey) + 1
        // Counts are kept per day; a stored record from another day is replaced
        val dayString = TimeUtil.formatNow()
        val dataKey = MmkvStore.dailyKey
        val storedJson = MmkvStore.getString(dataKey, "")
        // Same per-day record handling as in reportRevenue, but keyed by the placement-specific
        // displayKey.
        var displayData: DailyData? =
            if (storedJson.isNotEmpty()) Gson().fromJson(storedJson, DailyData::class.java) else null
        if (displayData == null || dayString != displayData.date) {
            displayData = DailyData(dayString, LinkedHashMap())
            MmkvStore.putString(dataKey, Gson().toJson(displayData))
        }
        displayData.timesMap.put(displayKey, displayCount)
        MmkvStore.putString(dataKey, Gson().toJson(displayData))

        // The current ForegroundTracker.level is saved per placement, and each show overwrites the
        // previous value.
        val foregroundDisplayCount = ForegroundTracker.level
        val tempKey = StringDecoder.decode("", "") + session.ad?.placement
        MmkvStore.putInt(tempKey, foregroundDisplayCount)

        // Stores the show time in epoch seconds under a key built from the request id.
        // reportAdDismissed writes the same key pattern with its own id.
        MmkvStore.putLong(StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), requestId), System.currentTimeMillis() / 1000)
        // Resets an integer kept per request id to zero on every show.
        MmkvStore.putInt(StringDecoder.decode("", "") + requestId, 0)

        // Interstitial and splash also stamp one shared key in seconds, which reportAdDismissed
        // stamps again on close.
        if (AdType.INTERSTITIAL == session.config.type || AdType.SPLASH == session.config.type) {
            MmkvStore.putLong(StringDecoder.decode("", ""), System.currentTimeMillis() / 1000)
        }

        // Each type sends its own event. A type without a branch sends nothing here, because this
        // when is used as a statement with no else.
        when (session.config.type) {
            AdType.BANNER, AdType.BANNER_PRIMARY -> {
                val revenueMicros = price * 1000
                try {
                    val data = JSONObject()
                    data.put(StringDecoder.decode("", ""), requestId)
                    data.put(StringDecoder.decode("", ""), revenueMicros)
                    AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), data)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Unlike the other branches, track is called outside the try, so if a put fails the
            // event is still sent with whatever fields were added.
            AdType.REWARD -> {
                val worth = price * 1000
                val args = JSONObject()
                try {
                    args.put(StringDecoder.decode("", ""), requestId)
                    args.put(StringDecoder.decode("", ""), worth)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), args)
            }
            AdType.INTERSTITIAL -> {
                val revenueMicros = price * 1000
                try {
                    val data = JSONObject()
                    data.put(StringDecoder.decode("", ""), requestId)
                    data.put(StringDecoder.decode("", ""), revenueMicros)
                    AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), data)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            AdType.SPLASH -> {
                val worth = price * 1000
                try {
                    val wrapper = JSONObject()
                    wrapper.put(StringDecoder.decode("", ""), requestId)
                    wrapper.put(StringDecoder.decode("", ""), worth)
                    AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), wrapper)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Native ads go through trackValueEvent instead of building a JSONObject here.
            AdType.NATIVE -> AnalyticsReporter.trackValueEvent(requestId, price * 1000)
        }

        // From here on the method repeats reportRevenue's consent check, gated custom event and
        // interstitial counter, using the same scaled value.
        val adType = session.config.type.placementId
        val ecpm = session.config.adPosition
        val value = price * 1000
        val placement =
            TextHelper.resolveText("", "", requestId, "", "")
        ConsentArgChecks.checkArgs(adType, placement, "", "", ecpm)
        if (AnalyticsReporter.customEventsEnabled) {
            try {
                val adEvent = JSONObject()
                adEvent.put(StringDecoder.decode("", ""), requestId)
                adEvent.put(StringDecoder.decode("", ""), adType)
                adEvent.put(StringDecoder.decode("", ""), ecpm)
                adEvent.put(StringDecoder.decode("", ""), adKey)
                adEvent.put(StringDecoder.decode("", ""), value)
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), adEvent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        if (StringDecoder.decode("", "") == adKey && AdType.INTERSTITIAL == session.config.type) {
            val dailyTimes =
                MmkvStore.getDailyTimes(StringDecoder.decode("", ""))
            val timesKey = StringDecoder.decode("", "")
            val newCount = dailyTimes + 1
            // Counts are kept per day; a stored record from another day is replaced
            val today = TimeUtil.formatNow()
            val dailyKey = MmkvStore.dailyKey
            val savedJson = MmkvStore.getString(dailyKey, "")
            var dailyData: DailyData? =
                if (savedJson.isNotEmpty()) Gson().fromJson(savedJson, DailyData::class.java) else null
            if (dailyData == null || today != dailyData.date) {
                dailyData = DailyData(today, LinkedHashMap())
                MmkvStore.putString(dailyKey, Gson().toJson(dailyData))
            }
            dailyData.timesMap.put(timesKey, newCount)
            MmkvStore.putString(dailyKey, Gson().toJson(dailyData))
        }
    }

    /**
     * Logs the error code and message, notifies the listener, clears ForegroundTracker.pending for
     * one fixed request id, and retries for one error code. The final trackComplexEvent call runs
     * for every error, with no flag check.
     */
    fun reportLoadError(requestId: String, error: AdErrorCode) {
        val message = StringAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), requestId)
            .append(StringDecoder.decode("", "")).append(error.code)
            .append(StringDecoder.decode("", "")).append(error.message)
            .toString()
        Logger2.debug(Logger2.TAG, message)

        // The non-null check protects the !! below, but only for as long as the callback is not
        // changed between the two reads.
        if (session.callback != null) {
            session.callback!!.onAdError(requestId, error)
        }

        if (requestId == StringDecoder.decode("", "")) {
            ForegroundTracker.pending = false
        }
        // Only this error code starts a retry. Each call creates a new CoroutineScope on
        // Dispatchers.Main, and nothing here cancels it.
        if (error.code == 10000001) {
            CoroutineScope(Dispatchers.Main).launch {
                runRetryTask(session)
            }
        }

        AnalyticsReporter.trackComplexEvent(requestId, error.code, session.config.type.placementId, error.message)
    }

    /**
     * Logs and sends the slot's type and position when trackingEnabled. It does not change any
     * session state.
     */
    fun reportAdReady() {
        val message = BuildStringHelper.appendDecodedAndBuild("", "", StringBuilder().append(session.key))
        Logger2.debug(Logger2.TAG, message)

        val type = session.config.type.placementId
        val adPosition = session.config.adPosition

        if (AnalyticsReporter.trackingEnabled) {
            try {
                val data = JSONObject()
                data.put(StringDecoder.decode("", ""), type)
                data.put(StringDecoder.decode("", ""), adPosition)
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Marks the start of a new load: it records requestId, clears adKey, stamps loadedAt in
     * milliseconds, marks the ad not loaded and zeroes retryCount. Then it invokes provider with
     * true if one is set.
     */
    fun reportAdStart(requestId: String, code: Int) {
        val message = BuildStringHelper.appendDecodedAndBuild(
            "", "",
            IntAppendHelper.appendDecoded(
                "", "",
                StringAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), requestId)
                    .append(StringDecoder.decode("", ""))
                    .append(session.ad?.ecpm),
                code
            )
        )
        Logger2.debug(Logger2.TAG, message)

        session.requestId = requestId
        session.adKey = ""
        // loadedAt is in milliseconds, while the MmkvStore timestamps written elsewhere in this
        // class are in seconds.
        session.loadedAt = System.currentTimeMillis()
        session.ad?.loaded = false
        session.retryCount = 0

        session.provider?.invoke(true)

        val type = session.config.type.placementId
        val ecpm = session.config.adPosition

        // The argument order differs from the show and revenue paths: ecpm comes first and
        // requestId last, with the resolved text in second place.
        ConsentArgChecks.checkArgs(ecpm, TextHelper.resolveText("", "", type, "", ""), "", "", requestId)
        if (AnalyticsReporter.trackingEnabled) {
            try {
                val data = JSONObject()
                data.put(StringDecoder.decode("", ""), type)
                data.put(StringDecoder.decode("", ""), ecpm)
                data.put(StringDecoder.decode("", ""), requestId)
                data.put(StringDecoder.decode("", ""), code)
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears requestId and sets adKey to a string built from the code and the request id, then
     * schedules a retry and sends a tracking event that includes retryCount.
     */
    fun reportAdRequest(requestId: String, code: Int, retryCount: Int) {
        val message = BuildStringHelper.appendDecodedAndBuild(
            "", "",
            IntAppendHelper.appendDecoded(
                "", "",
                StringAppendHelper.appendDecoded(
                    "", "",
                    IntAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), code),
                    requestId
                ),
                retryCount
            )
        )
        Logger2.debug(Logger2.TAG, message)

        session.requestId = ""
        session.adKey = IntAppendHelper.appendDecoded("", "", StringBuilder(), code)
            .append(StringDecoder.decode("", "")).append(requestId).toString()

        // Native slots retry only when config.business equals one fixed value. Every other type
        // always launches runRetryTask.
        if (AdType.NATIVE == session.config.type) {
            if (StringDecoder.decode("", "") == session.config.business) {
                CoroutineScope(Dispatchers.Main).launch {
                    runRetryTask(session)
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                runRetryTask(session)
            }
        }

        val type = session.config.type.placementId
        val ecpm = session.config.adPosition

        ConsentArgChecks.checkArgs(ecpm, TextHelper.resolveText("", "", type, "", ""), "", "", requestId)
        if (AnalyticsReporter.trackingEnabled) {
            try {
                val data = JSONObject()
                data.put(StringDecoder.decode("", ""), type)
                data.put(StringDecoder.decode("", ""), ecpm)
                data.put(StringDecoder.decode("", ""), retryCount)
                data.put(StringDecoder.decode("", ""), code)
                data.put(StringDecoder.decode("", ""), requestId)
                AnalyticsReporter.getSdk()?.track(StringDecoder.decode("", ""), data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * When requestId is empty the ad's adId is used for the log, the timestamp key and the pending
     * check. The listener still receives the original requestId.
     */
    fun reportAdDismissed(requestId: String, completed: Boolean) {
        // safeId can be null when requestId is empty and session.ad is null. The log and the key
        // builder then receive null.
        val safeId = if (TextUtils.isEmpty(requestId)) session.ad?.adId else requestId
        val message = StringAppendHelper.appendDecoded("", "", StringBuilder().append(session.key), safeId)
            .append(StringDecoder.decode("", "")).append(completed).toString()
        Logger2.debug(Logger2.TAG, message)

        // Clearing loaded reverses the flag that reportAdShown set.
        var adInfo = session.ad
        if (adInfo != null) {
            adInfo.loaded = false
        }

        if (session.callback != null) {
            session.callback!!.onAdStatus(requestId, completed)
        }
        // Resets the session after the listener has been told about the dismissal. The type checks
        // below still read session.config.
        session.reset()

        if (AdType.SPLASH == session.config.type || AdType.INTERSTITIAL == session.config.type || AdType.REWARD == session.config.type) {
            AdController.fullScreenAdShowing = false
        }
        // Clears ForegroundTracker.pending for the same fixed id that reportLoadError checks.
        if (safeId == StringDecoder.decode("", "")) {
            ForegroundTracker.pending = false
        }

        // Stores the dismissal time in epoch seconds under the same key pattern that reportAdShown
        // used at show time.
        MmkvStore.putLong(StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), safeId), System.currentTimeMillis() / 1000)

        if (AdType.INTERSTITIAL == session.config.type || AdType.SPLASH == session.config.type) {
            MmkvStore.putLong(StringDecoder.decode("", ""), System.currentTimeMillis() / 1000)
        }
    }
}
