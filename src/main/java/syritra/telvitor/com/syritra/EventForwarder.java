/*
 * Passes payer changes from the payers picker into the expense fragment's payers row, then
 * refreshes the fragment's edit state.
 */
package syritra.telvitor.com.syritra;

import java.util.Map;

class EventForwarder implements PayersFragment.PayersListener {
    EventForwarder(ExpenseFragment.PayerRowItem parent) {
        this.holder = parent;
    }

    @Override
    public void onPayersChanged(String paidBy, Map<String, ? extends Number> amounts) {
        // Ignore calls if editing is not enabled anymore
        if (!holder.outer.getEditingContext().isDirty()) return;

        holder.outer.payersRow.setPayer(paidBy);
        holder.outer.payersRow.setPayerAmounts(amounts);
        // Because of the guard above, the dirty flag passed here is always true at this point.
        holder.outer.updateEditState(holder.outer.getEditingContext().isDirty());
    }

    final ExpenseFragment.PayerRowItem holder;
}
