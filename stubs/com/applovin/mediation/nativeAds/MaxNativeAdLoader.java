// Stand-in for AppLovin MAX (not rebuilt): only the members this project calls.
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

/** Loads at once with no template view, so the caller renders into its own binder view; a render pays. */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void loadAd() {
        // The load always succeeds at once and never reaches a network, unlike the real loader,
        // whose load can fail and report it through onNativeAdLoadFailed.
        new Handler(Looper.getMainLooper()).post(() ->
                nativeAdListener.onNativeAdLoaded(null, new MaxAd(adUnitId, MaxAdFormat.NATIVE, new MaxNativeAd())));
    }

    public void destroy(MaxAd ad) {
        if (ad != null) {
            ad.getNativeAd().destroyed = true;
        }
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (ad == null || ad.getNativeAd().isExpired()) {
            return false;
        }
        View media = view.findViewById(view.binder.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ((ViewGroup) media).addView(new View(view.getContext()));
        }
        new Handler(Looper.getMainLooper()).post(() -> revenueListener.onAdRevenuePaid(ad));
        return true;
    }
}
