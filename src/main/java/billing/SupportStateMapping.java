/*
 * Fills an array indexed by SupportState ordinal with case numbers: SUPPORTED gets 1, DISCONNECTED
 * gets 2 and NOT_SUPPORTED gets 3. A NoSuchFieldError for a missing constant is caught, leaving
 * that slot at 0.
 */
package billing;

import com.evlaLin.mediation.sdk.enums.SupportState;

// Ordinal-to-case table for switches over SupportState.
public abstract class SupportStateMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[SupportState.values().length];
        try {
            mapping[SupportState.SUPPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SupportState.DISCONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SupportState.NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }

}
