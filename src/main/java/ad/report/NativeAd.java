package ad.report;

import com.evlaLin.mediation.sdk.enums.NativePosition;

public abstract class NativeAd extends AdLoader {
    public NativePosition position = NativePosition.Bottom;
    public abstract void setVisible(boolean visible);
    public abstract void discardLoadedAd();
}
