/*
 * When visited, adds date rows to a payment form. A date row is always added, and a non-clickable
 * created-at row is added only for an existing payment. Both rows are stored on the fragment as
 * dateField and extraItem.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class PaymentRowsBuilder implements Visitable {

    final PaymentFragment fragment;
    final PaymentFragment.SavedState state;
    final String label;

    PaymentRowsBuilder(PaymentFragment fragment, PaymentFragment.SavedState state, String label) {
        this.fragment = fragment;
        this.state = state;
        this.label = label;
    }

    @Override
    public void accept(RowVisitor visitor) {
        // A saved state, when present, takes precedence over the payment's date, so a date picked
        // before recreation is kept.
        DatePickerField dateRow = new PaymentDateRow(this, fragment.getActivity(), state != null ? state.date : fragment.getPayment().getDate());

        visitor.visit(dateRow);

        fragment.dateField = dateRow;

        if (!fragment.getPayment().isNew()) {
            fragment.extraItem = new PaymentCreatedAtRow(this, fragment.getActivity(), fragment.getPayment().getCreatedGlobally());

            visitor.visit(fragment.extraItem);

            // Made non-clickable after the visit, so the creation time can only be viewed.
            fragment.extraItem.setClickable(false);
        }
    }
}
