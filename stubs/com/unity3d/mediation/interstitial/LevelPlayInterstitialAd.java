// Stand-in for LevelPlay (not rebuilt): only the members this project calls.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdInfo;

/** Loads at once; a show reports the impression, then calls back displayed and closed. */
public class LevelPlayInterstitialAd {
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;
    private LevelPlayAdInfo adInfo;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            adInfo = new LevelPlayAdInfo(adUnitId, "INTERSTITIAL");
            listener.onAdLoaded(adInfo);
        });
    }

    public boolean isAdReady() {
        return adInfo != null;
    }

    /**
     * Shows nothing and closes at once without any user action; the real ad opens full screen and
     * ignores no activity.
     */
    public void showAd(Activity activity) {
        LevelPlayAdInfo shown = adInfo;
        adInfo = null;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> LevelPlay.reportImpression(shown.toImpressionData()));
        handler.post(() -> listener.onAdDisplayed(shown));
        handler.post(() -> listener.onAdClosed(shown));
    }
}
