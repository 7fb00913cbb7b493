/*
 * Row source for the name field. When the list visits it, it creates a NamePersonField, hands that
 * field to the visitor, and stores it as the fragment's form.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class NameFieldCallback implements Visitable {
    @Override
    public void accept(RowVisitor visitor) {
        NamePersonField result = new NamePersonField(this);
        visitor.visit(result);
        // FragmentPreDrawListener later focuses this stored form.
        fragment.form = result;
    }

    NameFieldCallback(SaveEditFragment parent) {
        this.fragment = parent;
    }

    final SaveEditFragment fragment;
}
