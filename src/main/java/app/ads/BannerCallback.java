/*
 * Kotlin one-argument callback that ignores the Boolean it gets, asks AdController to show a
 * banner for the stored placement and position with the flag true, and returns true.
 */
package app.ads;

import com.evlaLin.mediation.sdk.enums.BannerPosition;

import kotlin.jvm.functions.Function1;

public final class BannerCallback implements Function1<Boolean, Boolean> {
    public final String placementId;
    public final BannerPosition position;

    public BannerCallback(String placementId, BannerPosition position) {
        this.placementId = placementId;
        this.position = position;
    }

    @Override
    public final Boolean invoke(Boolean success) {
        AdController.INSTANCE.showBanner(this.placementId, this.position, true);
        return Boolean.TRUE;
    }
}
