// Stand-in for the IronSource ad-quality SDK (not rebuilt): only the members this project calls.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    private IronSourceAdQuality() {
    }

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        for (ISAdQualityInitListener listener : config.initListeners) {
            new Handler(Looper.getMainLooper()).post(listener::adQualitySdkInitSuccess);
        }
    }
}
