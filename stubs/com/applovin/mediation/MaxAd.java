// Stand-in for AppLovin MAX (not rebuilt): only the members this project calls.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public double getRevenue() {
        return 0.001;
    }

    /** The placement given at show time; the project shows without one. */
    public String getPlacement() {
        return null;
    }
}
