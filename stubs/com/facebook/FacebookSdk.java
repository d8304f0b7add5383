// Stand-in for the Facebook SDK (app events, not rebuilt): records events with android.util.Log instead of sending them; only the members this project calls.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        initialized = true;
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitialized);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
