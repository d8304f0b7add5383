// Stand-in for AppLovin MAX (not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/** What the interstitial, rewarded and app-open ads share: load at once, show calls back paid, displayed, hidden. */
public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        post(() -> {
            ad = new MaxAd(adUnitId, format, null);
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    void show() {
        MaxAd shown = ad;
        ad = null;
        post(() -> revenueListener.onAdRevenuePaid(shown));
        post(() -> listener.onAdDisplayed(shown));
        onDisplayed(shown);
        post(() -> listener.onAdHidden(shown));
    }

    /** Posts what comes between displayed and hidden. */
    void onDisplayed(MaxAd shown) {
    }
}
