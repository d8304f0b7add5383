// Stand-in for LevelPlay (not rebuilt): only the members this project calls.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

/** A banner: a load puts a plain view inside it; once on screen it reports the impression and calls back displayed. */
public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo adInfo;
    private boolean displayed;

    /**
     * The config, and so the ad size, is ignored here.
     */
    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads on the main thread with a blank child view; the real banner fetches a creative
     * and can call onAdLoadFailed.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adInfo = new LevelPlayAdInfo(adUnitId, "BANNER");
            displayed = false;
            listener.onAdLoaded(adInfo);
        });
    }

    public void destroy() {
        removeAllViews();
        adInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null && !displayed) {
            displayed = true;
            LevelPlayAdInfo shown = adInfo;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> LevelPlay.reportImpression(shown.toImpressionData()));
            handler.post(() -> listener.onAdDisplayed(shown));
        }
    }

    public static class Config {
        private final LevelPlayAdSize adSize;

        private Config(LevelPlayAdSize adSize) {
            this.adSize = adSize;
        }

        public static class Builder {
            private LevelPlayAdSize adSize;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(adSize);
            }
        }
    }
}
