/*
 * Builds the filter screen's from and to date rows, seeded with the given dates, either of which
 * may be null.
 */
package syritra.telvitor.com.syritra;

import java.util.Date;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class DateFilterSetup implements Visitable {
    final ExpenditureFilterFragment owner;
    private final Date from;
    private final Date to;

    DateFilterSetup(ExpenditureFilterFragment owner, Date from, Date to) {

        this.owner = owner;
        this.from = from;
        this.to = to;
    }

    @Override
    public void accept(RowVisitor visitor) {
        // Each row is stored on the owner right after it is visited; the fragment's date getters
        // and applyDateRange read these fields.
        DatePickerField fromRow = new FromDateItem(this, owner.getActivity(), from);
        visitor.visit(fromRow);
        owner.fromItem = fromRow;
        DatePickerField toRow = new ToDateItem(this, owner.getActivity(), to);
        visitor.visit(toRow);
        owner.toItem = toRow;
        // Both can be picked whether or not a date was given.
        owner.fromItem.setClickable(true);
        owner.toItem.setClickable(true);
    }
}
