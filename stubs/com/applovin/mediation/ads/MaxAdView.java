// Stand-in for AppLovin MAX (not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

/** A banner: a load puts a plain view inside it; once on screen it calls back paid, then displayed. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.applicationContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * A load here always succeeds after one post to the main thread, never calling onAdLoadFailed;
     * the SDK can fail a load, and it refreshes banners by itself.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, null);
            displayed = false;
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        removeAllViews();
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && !displayed) {
            displayed = true;
            MaxAd shown = ad;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> revenueListener.onAdRevenuePaid(shown));
            handler.post(() -> listener.onAdDisplayed(shown));
        }
    }
}
