package syritra.telvitor.com.syritra;

/**
 * Every key and amount passed to accept is ignored.
 */
class StringProgressListener
        implements ChartGrouping.AmountConsumer<String> {

    final CategoryGrouping host;

    StringProgressListener(CategoryGrouping host) {
        this.host = host;
    }

    @Override
    public void accept(String key, double amount) {

    }
}
