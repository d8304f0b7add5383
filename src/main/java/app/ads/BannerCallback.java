package app.ads;

import com.evlaLin.mediation.sdk.enums.BannerPosition;

import kotlin.jvm.functions.Function1;

public final class BannerCallback implements Function1 {
    public final String placementId;
    public final BannerPosition position;

    public BannerCallback(String placementId, BannerPosition position) {
        this.placementId = placementId;
        this.position = position;
    }

    @Override
    public final Object invoke(Object success) {
        AdController.showBanner(this.placementId, this.position, true);
        return Boolean.TRUE;
    }
}
