/*
 * Accumulates reported ad revenue into ten persisted buckets and fires analytics events when a
 * bucket fills. It also declares the abstract factory that each ad network implements to hand out
 * its loaders. reportRevenue adds each value to every bucket stored in MmkvStore. A bucket that
 * reaches its threshold logs to Firebase and, when the Facebook SDK is initialized and an activity
 * is current, to the Facebook logger, then resets to zero.
 */
package ad.report

import android.app.Activity
import android.os.Bundle
import app.ads.AdSdkManager
import app.ads.BuildStringHelper
import app.ads.StringAppendHelper
import app.analytics.AnalyticsLogger
import app.util.Logger2
import app.util.MmkvStore
import com.facebook.FacebookSdk
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import StrDecryptor.StringDecoder
abstract class AdRevenueTracker  {


    companion object {

        fun reportRevenue(value: Double) {

            // Thresholds pair by index with revenueLeveKey and revenueLeveEvent, so all three
            // arrays must keep the same length and order.
            val revenueLeveThreshold: FloatArray = floatArrayOf(
                0.01f,
                0.02f,
                0.03f,
                0.04f,
                0.05f,
                0.06f,
                0.07f,
                0.08f,
                0.09f,
                0.1f,
            )

            val revenueLeveKey: Array<String> = arrayOf(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
            )

            val revenueLeveEvent: Array<String> = arrayOf(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
            )

            // Each level accumulates revenue until its threshold is reached, then reports and resets
            for (i in 0..<revenueLeveKey.size) {
                val key = revenueLeveKey[i]
                // With no store or no saved entry the bucket starts at 0, and the Double revenue
                // is narrowed to Float for storage.
                var temp = MmkvStore.mmkv?.decodeFloat(key, 0f) ?: 0f
                temp += value.toFloat()

                // Example: if every bucket held 0.008 and value is 0.004, bucket 0 reaches 0.012
                // and fires against 0.01, while bucket 1 stays below 0.02 and saves 0.012; one
                // call can fire several buckets.
                if (temp >= revenueLeveThreshold[i]) {
                    val bundle = Bundle().apply {
                        putDouble(
                            StringDecoder.decode("", ""),
                            temp.toDouble()
                        )
                        putString(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                        )
                    }
                    // The Firebase event is logged whether or not the Facebook branch below runs.
                    Firebase.analytics.logEvent(revenueLeveEvent[i], bundle)

                    AnalyticsLogger.instance.let {
                        val eventName1 = StringDecoder.decode("", "") + revenueLeveEvent[i]

                        // 1. 检查 SDK 状态
                        if (!FacebookSdk.isInitialized()) {
                            // Without an initialized SDK only an error is logged, but the bucket
                            // is still reset below.
                            Logger2.error(
                                Logger2.TAG,
                                StringDecoder.decode("", "")
                            )
                        } else {
                            // 检查 Activity 状态
                            val activity = AdSdkManager.currentActivityRef.get()
                            // With no current activity the Facebook event is skipped, and only the
                            // debug line below is written.
                            if (activity != null) {
                                // 2. 正常上报
                                val params = Bundle().apply {
                                    putString(
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "")
                                    )
                                }
                                // The event name is a fixed prefix joined to the Firebase event
                                // name, and the bucket total is passed as the numeric value.
                                AdSdkManager.facebookLogger?.logEvent(
                                    eventName1,
                                    temp.toDouble(),
                                    params,
                                )
                            }

                            Logger2.debug(
                                Logger2.TAG,
                                BuildStringHelper.appendDecodedAndBuild(
                                    "", "",
                                    StringAppendHelper.appendDecoded("", "", StringBuilder(), eventName1)
                                        .append(StringDecoder.decode("", ""))
                                        .append(temp.toDouble())
                                )
                            )
                        }

                    }

                    // Resetting to zero drops any amount above the threshold instead of carrying
                    // it into the next round.
                    MmkvStore.mmkv?.encode(revenueLeveKey[i], 0f)
                } else {
                    // Below the threshold the new running total is saved for the next call.
                    MmkvStore.mmkv?.encode(revenueLeveKey[i], temp)
                }
            }

        }

    }

    var tag: String? = null
    /**
     * A subclass may return null for a format it does not serve, as AdBootstrap does for all four.
     */
    abstract fun getInterstitialAd(): AdLoader?
    abstract fun getRewardAd(): AdLoader?
    abstract fun getSplashAd(): AdLoader?
    abstract fun getNativeAd(): AdLoader?
    abstract fun loadAd(activity: Activity, placement: String)
    /**
     * AdBootstrap reads its launched flag here, and its loadAd returns early when that flag is
     * set.
     */
    abstract fun isLaunched(): Boolean
    abstract fun createDefaultAd(): AdLoader

}
