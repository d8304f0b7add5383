// Stand-in for the Facebook Audience Network settings (not rebuilt): only the members this project calls.
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public final class AdSettings {

    private static String[] dataProcessingOptions = new String[0];

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options.clone();
        Log.i("AdSettings", "setDataProcessingOptions " + Arrays.toString(dataProcessingOptions));
    }
}
