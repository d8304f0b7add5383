/*
 * Sorts AdSlots by the wrapped readiness comparator first and, only on a tie, by loader eCPM,
 * highest first, with loaderless slots last.
 */
package app.ads;

import ad.report.AdLoader;
import ad.report.AdSlot;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TieBreakComparator implements Comparator {

    public final DescendingValueComparator primaryComparator;

    public TieBreakComparator(DescendingValueComparator comparator) {
        this.primaryComparator = comparator;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        int primaryResult = this.primaryComparator.compare(obj1, obj2);
        if (primaryResult == 0) {
            AdLoader ad2 = ((AdSlot) obj2).ad;
            Double ecpm2 = ad2 != null ? Double.valueOf(ad2.getEcpm()) : null;
            AdLoader ad1 = ((AdSlot) obj1).ad;
            Double ecpm1 = ad1 != null ? Double.valueOf(ad1.getEcpm()) : null;
            // Example: with equal readiness, obj1 at eCPM 1.0 and obj2 at 2.5 give
            // compareValues(2.5, 1.0) > 0, so obj1 sorts after obj2.
            primaryResult = ComparisonsKt.compareValues(ecpm2, ecpm1);
        }
        return primaryResult;
    }
}
