/*
 * Orders keys by their totals in the shared map. It passes each key and its total to the chart
 * grouping's four-argument compare, and a key with no total counts as 0.
 */
package syritra.telvitor.com.syritra;

import java.util.Comparator;
import java.util.Map;

class AmountComparator implements Comparator {
    final BalanceSummary owner;
    final Map totals;
    final ChartGrouping tieBreaker;

    AmountComparator(BalanceSummary balanceSummary, Map map, ChartGrouping chartGrouping) {
        this.owner = balanceSummary;
        this.totals = map;
        this.tieBreaker = chartGrouping;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        Double total = (Double) totals.get(obj);
        Double otherTotal = (Double) totals.get(obj2);
        return tieBreaker.compare(obj, total != null ? total : 0, obj2, otherTotal != null ? otherTotal : 0);
    }
}
