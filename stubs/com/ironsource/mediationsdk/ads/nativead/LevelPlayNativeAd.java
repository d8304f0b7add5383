// Stand-in for IronSource (not rebuilt): only the members this project calls.
package com.ironsource.mediationsdk.ads.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.impression.LevelPlayImpressionData;

/** Loads at once; its title is the placement it was loaded for, it has no body, advertiser, call to action or icon. */
public class LevelPlayNativeAd {
    private final String placementName;
    private final LevelPlayNativeAdListener listener;
    private AdInfo adInfo;

    private LevelPlayNativeAd(String placementName, LevelPlayNativeAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    /**
     * Always loads on the next main-loop turn; the real SDK fetches an ad over the network and can
     * call onAdLoadFailed instead.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            adInfo = new AdInfo(placementName);
            listener.onAdLoaded(this, adInfo);
        });
    }

    public void destroyAd() {
        adInfo = null;
    }

    /** Called once the ad's views are registered, that is, shown. */
    void reportImpression() {
        AdInfo shown = adInfo;
        if (shown == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> LevelPlay.reportImpression(new LevelPlayImpressionData(
                shown.getAuctionId(), shown.getAdUnit(), "NATIVE", shown.getAdNetwork(), shown.getRevenue())));
        handler.post(() -> listener.onAdImpression(this, shown));
    }

    public String getTitle() {
        return placementName;
    }

    public String getBody() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public NativeAdDataInterface.Image getIcon() {
        return null;
    }

    public static class Builder {
        private String placementName;
        private LevelPlayNativeAdListener listener;

        /**
         * The activity is ignored here.
         */
        public Builder withActivity(Activity activity) {
            return this;
        }

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LevelPlayNativeAd build() {
            return new LevelPlayNativeAd(placementName, listener);
        }
    }
}
