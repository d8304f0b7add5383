/*
 * Receives the ad quality SDK's init result. On success it writes one debug log line through
 * Logger2 using a decoded message. On failure it ignores both the error and the message.
 */
package ads.levelplay;

import StrDecryptor.StringDecoder;

import app.util.Logger2;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

public final class QualityInitListener implements ISAdQualityInitListener {

    @Override
    public final void adQualitySdkInitSuccess() {
        Logger2.debug(StringDecoder.decode("", ""));
    }

    @Override
    public final void adQualitySdkInitFailed(ISAdQualityInitError initError, String message) {
        //nothing
    }
}
