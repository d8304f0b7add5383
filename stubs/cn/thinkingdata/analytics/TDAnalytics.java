// Stand-in for ThinkingData analytics (not rebuilt): records events and user properties with android.util.Log instead of sending them; only the members this project calls.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Static entry that acts on the first instance started by init. */
public final class TDAnalytics {

    /** Supplies properties added to each event at the time it is recorded. */
    public interface TDDynamicSuperPropertiesHandler {
        JSONObject getDynamicSuperProperties();
    }

    static final String TAG = "ThinkingAnalytics";

    public static Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();

    private static ThinkingAnalyticsSDK defaultInstance;

    private TDAnalytics() {
    }

    public static synchronized void init(TDConfig config) {
        ThinkingAnalyticsSDK instance = sInstances.get(config.getName());
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.getName(), instance);
            Log.i(TAG, "init " + config);
        }
        if (defaultInstance == null) {
            defaultInstance = instance;
        }
    }

    /** The stand-in records every event whatever this flag says. */
    public static void enableLog(boolean enable) {
    }

    public static synchronized void calibrateTime(long timestamp) {
        if (instance() != null) {
            defaultInstance.calibrateTime(timestamp);
        }
    }

    public static synchronized String getDistinctId() {
        return instance() != null ? defaultInstance.getDistinctId() : null;
    }

    public static synchronized void login(String accountId) {
        if (instance() != null) {
            defaultInstance.login(accountId);
        }
    }

    public static synchronized void setDynamicSuperProperties(TDDynamicSuperPropertiesHandler handler) {
        if (instance() != null) {
            defaultInstance.setDynamicSuperPropertiesHandler(handler);
        }
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        if (instance() != null) {
            defaultInstance.setSuperProperties(properties);
        }
    }

    /** Records which automatic events (a mask of event types) the app turned on. */
    public static synchronized void enableAutoTrack(int autoTrackEventType) {
        if (instance() != null) {
            Log.i(TAG, "enableAutoTrack " + autoTrackEventType);
        }
    }

    private static ThinkingAnalyticsSDK instance() {
        if (defaultInstance == null) {
            Log.w(TAG, "not initialized: call ignored");
        }
        return defaultInstance;
    }
}
