/*
 * Visitable that contributes exactly one CategoryFragment row, created with a null category, to
 * the visitor; it keeps no state besides the fragment.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class NoCategoryRowAdder implements Visitable {
    final CategoryFragment host;

    NoCategoryRowAdder(CategoryFragment host) {
        this.host = host;
    }

    @Override
    public void accept(RowVisitor visitor) {
        visitor.visit(this.host.new CategoryRow(null));
    }
}
