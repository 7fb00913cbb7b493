/*
 * Each click on the currency row opens the currency picker, whose result returns to the fragment's
 * onActivityResult.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class CurrencyClickListener implements View.OnClickListener {
    final CreateGroupNameFragment fragment;

    CurrencyClickListener(CreateGroupNameFragment createGroupNameFragment) {
        this.fragment = createGroupNameFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.openCurrencyPicker();
    }
}
