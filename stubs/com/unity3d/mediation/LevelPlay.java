// Stand-in for LevelPlay (not rebuilt): only the members this project calls.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelPlay {
    private static final List<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, String> metaData = new HashMap<>();

    /**
     * Always reports success on the main thread with an empty configuration, unlike the real SDK,
     * which can call onInitFailed.
     */
    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        Log.d("LevelPlay", "init " + request.appKey + " user " + request.userId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    /** Hands an impression of a shown ad to the registered listeners (called by the stand-in's ads). */
    public static void reportImpression(LevelPlayImpressionData data) {
        for (LevelPlayImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /**
     * Only logs; the real SDK opens its test suite screen.
     */
    public static void launchTestSuite(Context context) {
        Log.d("LevelPlay", "launchTestSuite");
    }
}
