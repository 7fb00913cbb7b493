/*
 * Binds one currency code to a row of the currency picker; a click hands that code to the
 * fragment's listener, which is read at click time, so a listener set later still gets it.
 */
package syritra.telvitor.com.syritra;

/**
 * A currency picker row whose click reports its currency code.
 */
class CurrencyCodeRow extends CurrencyPickerRow {

    final CurrencyFragment owner;
    final String currencyCode;

    CurrencyCodeRow(CurrencyFragment fragment, CurrencyInfo currency, String currencyCode) {
        super(currency);
        owner = fragment;
        this.currencyCode = currencyCode;
    }

    @Override
    public void onContentClicked() {
        // Without a listener the click is ignored.
        if (owner.listener != null) {
            owner.listener.onItemSelected(currencyCode);
        }
    }
}
