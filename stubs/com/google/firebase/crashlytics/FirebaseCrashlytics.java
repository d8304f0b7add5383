// Stand-in for Firebase Crashlytics (not rebuilt): records with android.util.Log instead of sending; only the members this project calls.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        Log.i("FirebaseCrashlytics", "setUserId " + identifier);
    }
}
