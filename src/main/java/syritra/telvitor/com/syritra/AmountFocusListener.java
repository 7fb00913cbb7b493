/*
 * Handles an amount field losing focus in a portion row. A zero amount makes the row rebind from
 * the fragment's data at the holder's position, and any other amount is handed to the fragment to
 * store for that position.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class AmountFocusListener implements View.OnFocusChangeListener {

    final PortionValuesFragment.PortionViewHolder holder;
    final PortionValuesFragment fragment;

    AmountFocusListener(PortionValuesFragment.PortionViewHolder holder,
                               PortionValuesFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only focus loss is acted on, so the value is read once the user has finished editing.
        if (hasFocus) {
            return;
        }
        double amount = holder.amountField.getAmount();
        // Rebind a zero amount, otherwise store the entered amount
        if (amount == 0) {
            holder.bindPortion(holder.position);
        } else {
            fragment.setPortionValueFromAmount(amount, holder.position);
        }
    }
}
