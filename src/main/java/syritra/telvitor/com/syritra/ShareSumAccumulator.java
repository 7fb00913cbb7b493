package syritra.telvitor.com.syritra;

import java.util.Map;

class ShareSumAccumulator implements ChartGrouping.AmountConsumer {
    final BalanceSummary owner;
    final BalanceSummary.ConvertingAccumulator fraction;
    final Map totals;

    ShareSumAccumulator(BalanceSummary balanceSummary, BalanceSummary.ConvertingAccumulator convertingAccumulator, Map map) {
        this.owner = balanceSummary;
        this.fraction = convertingAccumulator;
        this.totals = map;
    }

    /**
     * Adds the converted amount to the running total for obj. The first amount starts the total,
     * so converted amounts 10 and 5 for one key give 15.
     */
    @Override
    public void accept(Object obj, double d) {
        double convertedAmount = this.fraction.convert(d);
        Double sum = (Double)totals.get(obj);
        double aggregate = sum != null ? convertedAmount + sum : convertedAmount;
        totals.put(obj, aggregate);
    }
}
