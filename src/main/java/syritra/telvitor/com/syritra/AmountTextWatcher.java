/*
 * Copies a payer row's amount text into its spacer field on every change, so the spacer follows
 * what the user types.
 */
package syritra.telvitor.com.syritra;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {
    private final PayersFragment owner;
    private final PayerRow row;

    AmountTextWatcher(PayersFragment owner, PayerRow row) {

        this.owner = owner;
        this.row = row;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String amount = row.getAmountEdit().getText().toString();
        if (owner.editing) {
            // Keep the spacer at least as wide as a sample amount.
            row.getSpacerEdit().setAmount(88.88);
            String spacer = row.getSpacerEdit().getText().toString();
            // While editing, the spacer never gets shorter than the formatted sample amount: a
            // one-character amount such as 5 is shorter than that sample, so the spacer keeps the
            // sample text, and a longer amount replaces it.
            if (amount.length() < spacer.length()) {
                amount = spacer;
            }
            row.getSpacerEdit().setText(amount);
        } else {
            row.getSpacerEdit().setText(amount);
        }
    }
}
