// Stand-in for ThinkingData analytics (not rebuilt): records events and user properties with android.util.Log instead of sending them; only the members this project calls.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    private final TDConfig config;
    /**
     * A new random id for each instance, so it changes on every launch; the ThinkingData SDK keeps
     * its distinct id across launches.
     */
    private final String distinctId = UUID.randomUUID().toString();
    /**
     * Held in memory only; the ThinkingData SDK stores super properties so they survive a restart.
     */
    private final JSONObject superProperties = new JSONObject();
    private TDAnalytics.TDDynamicSuperPropertiesHandler dynamicSuperPropertiesHandler;
    private String accountId;
    private long timeOffset;

    ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicSuperPropertiesHandler != null) {
            merge(all, dynamicSuperPropertiesHandler.getDynamicSuperProperties());
        }
        merge(all, properties);
        record("track " + eventName, all);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        record("setSuperProperties", superProperties);
    }

    public void user_set(JSONObject properties) {
        record("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        record("user_add", properties);
    }

    public void user_append(JSONObject properties) {
        record("user_append", properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        record("user_uniqAppend", properties);
    }

    public void user_unset(JSONObject properties, Date time) {
        record("user_unset at " + getTimeString(time), properties);
    }

    /** The time as events carry it, in the config's time zone. */
    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.getDefaultTimeZone());
        return format.format(date);
    }

    synchronized void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    String getDistinctId() {
        return distinctId;
    }

    synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    synchronized void setDynamicSuperPropertiesHandler(TDAnalytics.TDDynamicSuperPropertiesHandler handler) {
        this.dynamicSuperPropertiesHandler = handler;
    }

    private void record(String what, JSONObject properties) {
        String time = getTimeString(new Date(System.currentTimeMillis() + timeOffset));
        Log.i(TDAnalytics.TAG, what + " " + properties + " [distinctId=" + distinctId
                + ", accountId=" + accountId + ", time=" + time + ", app=" + config.getName() + "]");
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                Log.w(TDAnalytics.TAG, "property " + key + " dropped: " + e.getMessage());
            }
        }
    }
}
