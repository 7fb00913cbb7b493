package syritra.telvitor.com.syritra;

import java.util.Date;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

/**
 * Adds the from and to date rows and hands both to the owner.
 */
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
        // Each field is visited before it is stored, so the owner's fields point at rows already
        // added.
        DatePickerField dateItem1 = new FromDateItem(this, owner.getActivity(), from);
        visitor.visit(dateItem1);
        owner.fromItem = dateItem1;
        DatePickerField dateItem2 = new ToDateItem(this, owner.getActivity(), to);
        visitor.visit(dateItem2);
        owner.toItem = dateItem2;
        // Both can be picked whether or not a date was given.
        owner.fromItem.setClickable(true);
        owner.toItem.setClickable(true);
    }
}
