/*
 * ChartGrouping amount consumer tied to a CategoryGrouping; every key and amount given to it
 * passes through without any effect.
 */
package syritra.telvitor.com.syritra;

/**
 * Every key and amount passed to accept is ignored.
 */
class IgnoredAmountConsumer
        implements ChartGrouping.AmountConsumer<String> {

    final CategoryGrouping host;

    IgnoredAmountConsumer(CategoryGrouping host) {
        this.host = host;
    }

    @Override
    public void accept(String key, double amount) {

    }
}
