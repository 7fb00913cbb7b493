package syritra.telvitor.com.syritra;

import java.util.Map;

class ShareSumAccumulator implements ChartGrouping.AmountConsumer {
    final BalanceSummary owner;
    final BalanceSummary.ConvertingAccumulator converter;
    final Map totals;

    ShareSumAccumulator(BalanceSummary owner, BalanceSummary.ConvertingAccumulator converter, Map totals) {
        this.owner = owner;
        this.converter = converter;
        this.totals = totals;
    }

    /**
     * Adds the converted amount to the running total for key. The first amount starts the total,
     * so converted amounts 10 and 5 for one key give 15.
     */
    @Override
    public void accept(Object key, double amount) {
        double convertedAmount = this.converter.convert(amount);
        Double sum = (Double)totals.get(key);
        double aggregate = sum != null ? convertedAmount + sum : convertedAmount;
        totals.put(key, aggregate);
    }
}
