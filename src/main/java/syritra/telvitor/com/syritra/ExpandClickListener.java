/*
 * Sets the payers fragment's secondary-payer flag and then shows the row checkboxes.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
    private final PayersFragment owner;

    ExpandClickListener(PayersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hasSecondaryPayers = true;
        owner.showCheckboxes();
    }
}
