/*
 * Builds two tables from enum ordinals to fixed case numbers, one for BannerPosition and one for
 * SdkInitState. Switch code can then branch on these constants rather than on ordinals, whatever
 * order the enums declare.
 */
package app.ads;

import com.evlaLin.mediation.sdk.enums.BannerPosition;
import com.evlaLin.mediation.sdk.enums.SdkInitState;

public abstract class EnumOrdinalMap {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    // Constants missing at runtime are skipped and keep the value 0.
    static {
        // Sized by values().length, so every ordinal is a valid index: Bottom gives 1 and Top
        // gives 2 wherever they sit, and unlisted constants give 0.
        int[] positions = new int[BannerPosition.values().length];
        try {
            positions[BannerPosition.Bottom.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            positions[BannerPosition.Top.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = positions;
        int[] states = new int[SdkInitState.values().length];
        try {
            states[SdkInitState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            states[SdkInitState.FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            states[SdkInitState.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = states;
    }
}
