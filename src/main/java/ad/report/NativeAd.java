/*
 * Base for native ad loaders that adds a screen position, which defaults to Bottom, plus hide and
 * discard hooks.
 */
package ad.report;

import com.evlaLin.mediation.sdk.enums.NativePosition;

public abstract class NativeAd extends AdLoader {
    public NativePosition position = NativePosition.Bottom;
    public abstract void hide(boolean notify);
    public abstract void discardLoadedAd();
}
