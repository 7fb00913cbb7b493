package syritra.telvitor.com.syritra;

/**
 * Every key and amount passed to accept is ignored.
 */
class IgnoredAmountConsumer
        implements ChartGrouping.AmountConsumer<String> {

    final BalanceDistributor host;

    IgnoredAmountConsumer(BalanceDistributor host) {
        this.host = host;
    }

    @Override
    public void accept(String key, double amount) {

    }
}
