/*
 * Maps each SdkInitState ordinal to a fixed case number, NONE 1, FAIL 2 and SUCCESS 3, so a switch
 * on the state does not depend on declaration order; any other state reads 0.
 */
package app.ads;

import com.evlaLin.mediation.sdk.enums.SdkInitState;

public abstract class SdkInitStateMap {
    public static final int[] $EnumSwitchMapping$0;

    // Constants missing at runtime are skipped and keep the value 0.
    static {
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
        $EnumSwitchMapping$0 = states;
    }
}
