/*
 * Clears a portion amount field when it gains focus. When the field loses focus, it either rebinds
 * the row to restore the shown value, if the field was left empty, or passes the entered number to
 * the fragment.
 */
package syritra.telvitor.com.syritra;

import android.view.View;
import android.widget.EditText;

class PortionFocusListener implements View.OnFocusChangeListener {
    final PortionValuesFragment.PortionViewHolder holder;
    final PortionValuesFragment fragment;

    PortionFocusListener(PortionValuesFragment.PortionViewHolder holder, PortionValuesFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The view must be an EditText that also implements HasNumericValue, as both casts assume.
        EditText amountField = (EditText) v;

        if (hasFocus) {
            // Delete existing text
            amountField.setText(null);
            return;
        }

        if (amountField.getText().length() == 0) {
            // Reset to default value
            holder.bindPortion(holder.position);
            return;
        }

        Number value = ((HasNumericValue) amountField).getValue();
        // The parsed number is stored in the fragment under the row's position.
        fragment.setPortionValue(value, holder.position);
    }
}
