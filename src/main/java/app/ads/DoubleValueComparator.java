/*
 * Sorts AdSlots by their loader's eCPM, highest first, by passing the second slot's value before
 * the first.
 */
package app.ads;

import ad.report.AdLoader;
import ad.report.AdSlot;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DoubleValueComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        AdLoader ad2 = ((AdSlot) o2).ad;
        // A slot with no loader yields null, which compareValues ranks below any number, so such
        // slots sort last.
        Double ecpm2 = ad2 != null ? Double.valueOf(ad2.getEcpm()) : null;
        AdLoader ad1 = ((AdSlot) o1).ad;
        Double ecpm1 = ad1 != null ? Double.valueOf(ad1.getEcpm()) : null;
        return ComparisonsKt.compareValues(ecpm2, ecpm1);
    }
}
