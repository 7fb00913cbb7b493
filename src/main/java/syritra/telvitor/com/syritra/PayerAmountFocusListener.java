/*
 * Links one payer row's amount field to PayersFragment's payer model at an index fixed at
 * construction, which must remain that row's position in the model. Focus in and focus out each
 * change the model before updateRowVisibility runs, so visibility always follows the latest model
 * state.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Color;
import android.view.View;

/**
 * Tracks focus on one payer's amount field.
 */
class PayerAmountFocusListener implements View.OnFocusChangeListener {
    private final PayersFragment owner;
    private final PayerRow row;
    private final int index;

    PayerAmountFocusListener(PayersFragment owner, PayerRow row, int index) {
        this.owner = owner;
        this.row = row;
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Resets the text colour and starts editing on gaining focus.
            row.getAmountEdit().setTextColor(Color.BLACK);
            owner.payersModel.includeWithoutAmount(index);
        } else {
            // Losing focus stores the field's amount; the rows are updated in both cases.
            owner.payersModel.setAmount(index, row.getAmountEdit().getAmount());
        }
        owner.updateRowVisibility();
    }
}
