/*
 * When visited, adds date rows to an expense form. A date row is always added, and a non-clickable
 * created-at row is added only for an existing expense. Both rows are stored on the fragment as
 * dateRow and createdAtRow.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class ExpenseRowsBuilder implements Visitable {

    final ExpenseFragment fragment;
    final ExpenseFragment.InstanceState state;
    final String label;

    ExpenseRowsBuilder(ExpenseFragment fragment, ExpenseFragment.InstanceState state, String label) {
        this.fragment = fragment;
        this.state = state;
        this.label = label;
    }

    @Override
    public void accept(RowVisitor visitor) {
        // A saved instance state, when present, takes precedence over the model's date, so a date
        // picked before recreation is kept.
        DatePickerField dateRow = new ExpenseDateRow(this, fragment.getActivity(), state != null ? state.date : fragment.getEditingModel().getDate());

        visitor.visit(dateRow);

        fragment.dateRow = dateRow;

        if (!fragment.getEditingModel().isNew()) {
            fragment.createdAtRow = new ExpenseCreatedAtRow(this, fragment.getActivity(), fragment.getEditingModel().getCreatedGlobally());

            visitor.visit(fragment.createdAtRow);

            // Made non-clickable after the visit, so the creation time can only be viewed.
            fragment.createdAtRow.setClickable(false);
        }
    }
}
