// Stand-in for the Unity player (a game engine, not rebuilt): only the members this project calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /** The activity that hosts the player; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Delivers a message to a game object; here there is no game, so each message is recorded. */
    public static void UnitySendMessage(String object, String method, String payload) {
        String line = "UnitySendMessage " + object + "." + method + "(" + payload + ")";
        Log.i(TAG, line);
        System.out.println(line);
    }

    /** Stops the player; the stand-in runs no engine, so it only records the call. */
    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
