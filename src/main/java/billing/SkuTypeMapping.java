/*
 * Fills an array indexed by SkuProductType ordinal with case numbers: CONSUMABLE gets 1,
 * NON_CONSUMABLE gets 2 and SUBSCRIPTION gets 3. A constant missing at run time is caught as
 * NoSuchFieldError, and its slot stays 0.
 */
package billing;

import com.evlaLin.mediation.sdk.enums.SkuProductType;

// Ordinal-to-case table for switches over SkuProductType.
public abstract class SkuTypeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[SkuProductType.values().length];
        try {
            mapping[SkuProductType.CONSUMABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SkuProductType.NON_CONSUMABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SkuProductType.SUBSCRIPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }

}
