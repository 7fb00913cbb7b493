package syritra.telvitor.com.syritra;

import android.graphics.Color;
import android.view.View;

/**
 * Tracks focus on one payer's amount field.
 */
class AmountFocusListener2 implements View.OnFocusChangeListener {
    private final PayersFragment owner;
    private final PayerRow row;
    private final int index;

    AmountFocusListener2(PayersFragment owner, PayerRow row, int index) {
        this.owner = owner;
        this.row = row;
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Resets the text colour and starts editing on gaining focus.
            row.getAmountField().setTextColor(Color.BLACK);
            owner.amounts.startEditing(index);
        } else {
            // Losing focus stores the field's amount; refresh runs in both cases.
            owner.amounts.setAmount(index, row.getAmountField().getAmount());
        }
        owner.refresh();
    }
}
