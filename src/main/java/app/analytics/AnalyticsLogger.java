/*
 * Logs a Facebook App Events event for a numbered stage with a numeric amount. reportStageEvent
 * first checks that the Facebook SDK is initialized and then maps the stage number to one of five
 * labels decoded when the class loads. If a label is found, it sends a parameter bundle through
 * AdSdkManager's shared logger and writes a debug line.
 */
package app.analytics;

import app.ads.AdSdkManager;
import app.ads.BuildStringHelper;

import app.util.Logger2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public final class AnalyticsLogger {
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    public static final String stageThreeLabel = StrDecryptor.StringDecoder.decode("", "");
    public static final String stageTwoLabel = StrDecryptor.StringDecoder.decode("", "");
    public static final String stageOneLabel = StrDecryptor.StringDecoder.decode("", "");
    public static final String stageFiveLabel = StrDecryptor.StringDecoder.decode("", "");
    public static final String stageFourLabel = StrDecryptor.StringDecoder.decode("", "");

    public static void reportStageEvent(int stageNumber, double amount) {
        // Without an initialized SDK, the method logs an error and returns, so nothing is sent and
        // no debug line is written.
        if (!FacebookSdk.isInitialized()) {
            Logger2.error(
                    Logger2.TAG,
                    StrDecryptor.StringDecoder.decode("", "")
            );
            return;
        }

        // Stages with no case, such as 0, 6 or 8, leave the label empty, and the isEmpty check
        // below then skips all logging.
        String eventLabel = "";
        switch (stageNumber) {
            case 1: {
                eventLabel = stageOneLabel;
                break;
            }
            case 2: {
                eventLabel = stageTwoLabel;
                break;
            }
            case 3:
            // Stage 7 reuses the stage-three label, so 3 and 7 send the same event label.
            case 7: {
                eventLabel = stageThreeLabel;
                break;
            }
            case 4: {
                eventLabel = stageFourLabel;
                break;
            }
            case 5: {
                eventLabel = stageFiveLabel;
                break;
            }
        }

        if (!TextUtils.isEmpty(eventLabel)) {
            // The activity is only checked for presence; if get() returns null, the event is
            // dropped but the debug line still runs.
            Activity activity = AdSdkManager.currentActivityRef.get();
            if (activity != null) {
                Bundle eventParams = new Bundle();
                eventParams.putString(
                        StrDecryptor.StringDecoder.decode("", ""),
                        eventLabel
                );
                eventParams.putString(
                        StrDecryptor.StringDecoder.decode("", ""),
                        StrDecryptor.StringDecoder.decode("", "")
                );
                AppEventsLogger logger = AdSdkManager.facebookLogger;
                // With no shared logger, the bundle is built but nothing is sent.
                if (logger != null) {
                    logger.logEvent(
                            StrDecryptor.StringDecoder.decode("", ""),
                            amount,
                            eventParams
                    );
                }
            }
            // Runs whenever a label was found, sent or not: a decoded prefix, the amount, then a
            // second decoded string.
            Logger2.debug(
                    Logger2.TAG,
                    BuildStringHelper.appendDecodedAndBuild(
                            "",
                            "",
                            new StringBuilder()
                                    .append(StrDecryptor.StringDecoder.decode("", ""))
                                    .append(amount)
                    )
            );
        }
    }
}
