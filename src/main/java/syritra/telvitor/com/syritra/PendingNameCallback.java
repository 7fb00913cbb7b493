package syritra.telvitor.com.syritra;

/**
 * A currency picker row whose click reports the pending name instead of the currency.
 */
class PendingNameCallback extends CurrencyPickerRow {

    final CurrencyFragment owner;
    final String pendingName;

    PendingNameCallback(CurrencyFragment fragment, CurrencyInfo currency, String name) {
        super(currency);
        owner = fragment;
        pendingName = name;
    }

    @Override
    public void onContentClicked() {
        // Without a listener the click is ignored.
        if (owner.listener != null) {
            owner.listener.onItemSelected(pendingName);
        }
    }
}
