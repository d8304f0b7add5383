// Stand-in for ThinkingData analytics (not rebuilt): records events and user properties with android.util.Log instead of sending them; only the members this project calls.
package cn.thinkingdata.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {

    public enum ModeEnum {
        NORMAL
    }

    private static final Map<String, TDConfig> configs = new HashMap<>();

    private final String appId;
    private final String serverUrl;
    private TimeZone timeZone = TimeZone.getDefault();
    private ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** One config per app id. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = configs.get(appId);
        if (config == null) {
            config = new TDConfig(appId, serverUrl);
            configs.put(appId, config);
        }
        return config;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    /** The name an instance is kept under in TDAnalytics.sInstances: the app id. */
    public String getName() {
        return appId;
    }

    TimeZone getDefaultTimeZone() {
        return timeZone;
    }

    @Override
    public String toString() {
        return "TDConfig{appId=" + appId + ", serverUrl=" + serverUrl + ", mode=" + mode + "}";
    }
}
