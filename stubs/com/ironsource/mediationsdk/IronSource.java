// Stand-in for IronSource (not rebuilt): only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;

public class IronSource {
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setMetaData(String key, String value) {
        LevelPlay.setMetaData(key, value);
    }
}
