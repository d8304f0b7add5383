/*
 * Sorts AdSlots by isReady() in reverse natural order by swapping the arguments, so the greater
 * readiness value comes first.
 */
package app.ads;

import ad.report.AdSlot;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DescendingValueComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ComparisonsKt.compareValues(((AdSlot) o2).isReady(), ((AdSlot) o1).isReady());
    }
}
