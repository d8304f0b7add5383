/*
 * Sends an AdjustEvent to the Adjust SDK only when AdSdkManager reports that Adjust is initialized
 * and the event is non-null. It writes a debug log on each early return, and after tracking it
 * logs the event serialized to JSON.
 */
package com.evlaLin.mediation.sdk

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager

import app.util.JsonUtils
import app.util.Logger2

import android.app.Application

import androidx.annotation.Keep

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

@Keep
object AdjustTrackUtils {

    /**
     * 上报adjust事件
     */
    @Keep
    fun trackEvent(adjustEvent: AdjustEvent?) {
        val application: Application? = AdSdkManager.application
        // Checked before the null test, so any event is skipped while Adjust is uninitialized. The
        // event is never queued.
        if (!AdSdkManager.adjustInitialized) {
            Logger2.debug(
                Logger2.TAG, StringDecoder.decode("", "")
            )
            return
        }

        if (null == adjustEvent) {
            Logger2.debug(
                Logger2.TAG, StringDecoder.decode("", "")
            )
            return
        }
        Adjust.trackEvent(adjustEvent)
        Logger2.debug(
            Logger2.TAG, StringDecoder.decode("", "") + JsonUtils.toJson(
                adjustEvent
            )
        )
    }
}
