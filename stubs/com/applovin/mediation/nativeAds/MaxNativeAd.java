// Stand-in for AppLovin MAX (not rebuilt): only the members this project calls.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    boolean destroyed;

    MaxNativeAd() {
    }

    /** A destroyed ad can no longer be rendered. */
    public boolean isExpired() {
        return destroyed;
    }
}
