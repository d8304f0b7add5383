/*
 * Callback that ignores its argument, asks AdController to show the bottom banner for a decoded
 * placement id with the flag false, and returns true.
 */
package app.ads;

import com.evlaLin.mediation.sdk.enums.BannerPosition;

import kotlin.jvm.functions.Function1;

public final class BottomBannerHideCallback implements Function1<Boolean, Boolean> {
    @Override
    public final Boolean invoke(Boolean success) {
        AdController.INSTANCE.showBanner(
                StrDecryptor.StringDecoder.decode("", ""),
                BannerPosition.Bottom,
                false
        );
        return Boolean.TRUE;
    }
}
