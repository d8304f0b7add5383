/*
 * Callback contract for ad events, status strings with a success flag, and coded errors.
 */
package ad.report;

import com.evlaLin.mediation.sdk.enums.AdErrorCode;

public interface AdListener2 {

    void onAdEvent(String event);

    void onAdStatus(String status, boolean isSuccess);

    void onAdError(String errMessage, AdErrorCode code);
}
