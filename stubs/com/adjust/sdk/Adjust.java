// Stand-in for Adjust (attribution service, not rebuilt): only the members this project calls.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records what the app hands to the attribution service instead of sending it. No attribution
 * server is reachable, so no campaign matches the install: the attribution it reports is the
 * organic one (network "Organic", no campaign, ad group or creative); the Adjust device id is
 * made once per process.
 */
public final class Adjust {

    private static final String TAG = "Adjust";

    private static final Map<String, String> globalCallbackParameters = new LinkedHashMap<>();
    private static final Map<String, String> globalPartnerParameters = new LinkedHashMap<>();
    private static final List<Runnable> waitingForInit = new ArrayList<>();
    private static AdjustConfig config;
    private static final AdjustAttribution attribution = new AdjustAttribution();
    private static final String adid = UUID.randomUUID().toString().replace("-", "");

    static {
        attribution.network = "Organic";
    }

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "initSdk appToken=" + adjustConfig.getAppToken()
                + " environment=" + adjustConfig.getEnvironment());
        for (Runnable each : waitingForInit) {
            post(each);
        }
        waitingForInit.clear();
    }

    /** Answers once the SDK has started; earlier requests wait for initSdk. */
    public static synchronized void getAttribution(OnAttributionReadListener listener) {
        whenStarted(() -> listener.onAttributionRead(attribution));
    }

    public static synchronized void getAdid(OnAdidReadListener listener) {
        whenStarted(() -> listener.onAdidRead(adid));
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event + " callbackParameters=" + globalCallbackParameters
                + " partnerParameters=" + globalPartnerParameters);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue + " callbackParameters=" + globalCallbackParameters
                + " partnerParameters=" + globalPartnerParameters);
    }

    public static synchronized void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
        Log.d(TAG, "addGlobalCallbackParameter " + key + "=" + value);
    }

    public static synchronized void addGlobalPartnerParameter(String key, String value) {
        globalPartnerParameters.put(key, value);
        Log.d(TAG, "addGlobalPartnerParameter " + key + "=" + value);
    }

    private static void whenStarted(Runnable answer) {
        if (config == null) {
            waitingForInit.add(answer);
        } else {
            post(answer);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
