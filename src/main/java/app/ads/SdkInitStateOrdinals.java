/*
 * Table indexed by SdkInitState.ordinal() that gives NONE 1, FAIL 2 and SUCCESS 3, so switch code
 * tests these stable numbers instead of raw ordinals; any other constant reads 0.
 */
package app.ads;

import com.evlaLin.mediation.sdk.enums.SdkInitState;

public abstract class SdkInitStateOrdinals {
    public static final int[] $EnumSwitchMapping$0;

    // Constants missing at runtime are skipped and keep the value 0.
    static {
        int[] ordinals = new int[SdkInitState.values().length];
        try {
            ordinals[SdkInitState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[SdkInitState.FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[SdkInitState.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = ordinals;
    }
}
