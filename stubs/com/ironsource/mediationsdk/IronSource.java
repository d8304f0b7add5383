// Stand-in for IronSource (not rebuilt): only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.unity3d.mediation.LevelPlay;

public class IronSource {
    public static void onPause(Activity activity) {
        Log.d("IronSource", "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.d("IronSource", "onResume " + activity.getClass().getSimpleName());
    }

    /**
     * Only logs, unlike IronSource, which tracks the activity's lifecycle.
     */
    public static void setMetaData(String key, String value) {
        LevelPlay.setMetaData(key, value);
    }
}
