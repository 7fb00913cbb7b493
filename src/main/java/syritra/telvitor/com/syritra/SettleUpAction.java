/*
 * Button in the overview list labeled settle up; tapping it opens the fragment's quick actions.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

class SettleUpAction extends ButtonItem {

    final OverviewFragment owner;

    SettleUpAction(OverviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public String getLabel() {
        return owner.getString(R.string.button_settle_up);
    }

    @Override
    public void onClicked() {
        owner.showQuickActions();
    }
}
