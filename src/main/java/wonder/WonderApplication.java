/*
 * Installs MultiDex as the base context attaches. On create, it calls
 * DexBridge.appClassOnCreateBefore, then runs the framework onCreate followed by
 * EvlaLinSdk.init with this application.
 */
package wonder;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.evlaLin.mediation.sdk.EvlaLinSdk;

public class WonderApplication extends Application {
    // SafeDK-wrapped body of onCreate: runs the framework onCreate, then initializes the SDK
    public static void safedk_WonderApplication_onCreate_7c2cf0b8950980b3587d9a41458c9fda(WonderApplication application) {
        application.super$onCreate();
        EvlaLinSdk.INSTANCE.init(application);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install comes after super.attachBaseContext because it needs the attached
        // context.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lwonder/WonderApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_WonderApplication_onCreate_7c2cf0b8950980b3587d9a41458c9fda(this);
    }

    /**
     * Lets the static wrapper reach Application.onCreate, which a static method cannot call
     * through super.
     */
    private void super$onCreate() {
        super.onCreate();
    }
}
