// Stand-in for Google Mobile Ads (not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/** A banner: a load puts a plain view inside it; once on screen it calls back paid, then impression. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private AdSize adSize;
    private ResponseInfo responseInfo;
    private boolean displayed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * No check that the ad size and ad unit id are set, unlike Google Mobile Ads, which throws
     * IllegalStateException; the load also always succeeds, never calling onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            responseInfo = new ResponseInfo(new AdapterResponseInfo("stand-in"));
            displayed = false;
            adListener.onAdLoaded();
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The stand-in serves plain banners only, never collapsible ones. */
    public boolean isCollapsible() {
        return false;
    }

    public void destroy() {
        removeAllViews();
        responseInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null && !displayed) {
            displayed = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> onPaidEventListener.onPaidEvent(new AdValue(0, "USD", 1000)));
            handler.post(() -> adListener.onAdImpression());
        }
    }
}
