package syritra.telvitor.com.syritra;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the spacer field's text in step with the payer's amount text.
 */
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
        // Reads the field itself rather than the changed text passed in.
        String amount = row.getAmountField().getText().toString();
        if (owner.editingEnabled) {
            // Keep the spacer at least as wide as a sample amount.
            row.getSpacerField().setAmount(88.88);
            String spacer = row.getSpacerField().getText().toString();
            // A shorter amount, such as a single digit, is replaced by the sample text so the
            // spacer keeps its width.
            if (amount.length() < spacer.length()) {
                amount = spacer;
            }
            row.getSpacerField().setText(amount);
        } else {
            // While editing is disabled the spacer copies the amount exactly.
            row.getSpacerField().setText(amount);
        }
    }
}
