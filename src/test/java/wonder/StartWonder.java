package wonder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start in its host, Robolectric (not a test; run it as the README says): Android creates the
 * manifest's application, WonderApplication, then starts the launcher activity, WonderActivity. The log and each
 * message that reaches the Unity stand-in are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WonderApplication.class)
public class StartWonder {
    @BeforeClass
    public static void printLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() {
        Robolectric.buildActivity(WonderActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }
}
