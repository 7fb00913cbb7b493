/*
 * Adds the benefits row for one person to the person screen; every visit appends one more row to
 * parent.personItems.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

/**
 * Each accept creates a new BenefitsRow for the person. The visitor sees the row before it is
 * appended to the fragment's person items.
 */
class BenefitsRowBuilder implements Visitable {

    final PersonFragment parent;
    final String personId;

    BenefitsRowBuilder(PersonFragment fragment, String personId) {
        parent = fragment;
        this.personId = personId;
    }

    @Override
    public void accept(RowVisitor visitor) {
        // Raw list type, so any row type can be appended; a second visit appends a second row.
        List items = parent.personItems;
        BenefitsRow row = new BenefitsRow(this, this.personId);
        visitor.visit(row);
        items.add(row);
    }
}
