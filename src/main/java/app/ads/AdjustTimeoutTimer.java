/*
 * Counts down a fixed wait and, when it ends, tells the AdSdkManager listener whether an Adjust
 * attribution arrived, then clears the pending-callback flag and applies consent with false.
 */
package app.ads;

import android.os.CountDownTimer;

import com.evlaLin.mediation.sdk.EvlaLinSdkListener;

public final class AdjustTimeoutTimer extends CountDownTimer {

    // Waits 16 seconds for the Adjust attribution, ticking every second.
    public AdjustTimeoutTimer() {
        super(16000L, 1000L);
    }

    @Override
    public final void onFinish() {
        // The flag is set before the listener runs, so anything reached from onAdjustCallBack
        // already sees it set.
        AdSdkManager.timerRunning = true;
        if (AdSdkManager.adjustAttribution == null) {
            EvlaLinSdkListener listener = AdSdkManager.sdkListener;
            if (listener != null) {
                listener.onAdjustCallBack(false);
            }
        } else {
            EvlaLinSdkListener listener = AdSdkManager.sdkListener;
            if (listener != null) {
                listener.onAdjustCallBack(true);
            }
        }
        AdSdkManager.pendingAdjustCallback = false;
        AdSdkManager.applyConsent(false);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
