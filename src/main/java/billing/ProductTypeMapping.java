/*
 * Fills an array indexed by ProductType ordinal with case numbers: INAPP gets 1, SUBS gets 2 and
 * COMBINED gets 3. A constant missing at run time throws NoSuchFieldError, which is caught and
 * leaves its slot at 0.
 */
package billing;

import com.evlaLin.mediation.sdk.enums.ProductType;

// Ordinal-to-case table for switches over ProductType.
public abstract class ProductTypeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ProductType.values().length];
        try {
            mapping[ProductType.INAPP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ProductType.SUBS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ProductType.COMBINED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
