package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

/**
 * Each accept creates a new BenefitsRow for the experiment. The visitor sees the row before it is
 * appended to the fragment's person items.
 */
class BenefitsRowBuilder implements Visitable {

    final PersonFragment parent;
    final String experimentId;

    BenefitsRowBuilder(PersonFragment fragment, String id) {
        parent = fragment;
        experimentId = id;
    }

    @Override
    public void accept(RowVisitor visitor) {
        List items = parent.personItems;
        BenefitsRow row = new BenefitsRow(this, this.experimentId);
        visitor.visit(row);
        items.add(row);
    }
}
