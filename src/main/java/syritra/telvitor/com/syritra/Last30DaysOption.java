/*
 * A button row, labelled with the last-30-days string, that sets the filter's from date to 30 days
 * before now and its to date to now.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

class Last30DaysOption extends ButtonItem {
    private final ExpenditureFilterFragment owner;

    Last30DaysOption(ExpenditureFilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public String getLabel() {
        return owner.getString(R.string.last_30_days);
    }

    @Override
    public void onClicked() {
        owner.applyDateRange(30);
    }
}
