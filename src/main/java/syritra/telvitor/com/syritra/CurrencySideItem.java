/*
 * Presents one CurrencyInfo as a SideItem for SummaryActivity. Label, count and side are read from
 * the currency on every call. The position is the fixed index given at construction.
 */
package syritra.telvitor.com.syritra;

class CurrencySideItem implements SideItem {
    final SummaryActivity activity;
    final CurrencyInfo currency;
    final int index;

    CurrencySideItem(SummaryActivity activity, CurrencyInfo currency, int index) {
        this.activity = activity;
        this.currency = currency;
        this.index = index;
    }

    @Override
    public int getPosition() {
        return this.index;
    }

    @Override
    public String getLabel() {
        return this.currency.getLabel();
    }

    @Override
    public int getCount() {
        return this.currency.getCount();
    }

    @Override
    public SideItem.Side getSide() {
        return this.currency.getSide();
    }
}
