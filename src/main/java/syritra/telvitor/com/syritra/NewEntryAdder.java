package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class NewEntryAdder implements Visitable {
    final CategoryFragment host;

    NewEntryAdder(CategoryFragment host) {
        this.host = host;
    }

    @Override
    public void accept(RowVisitor visitor) {
        visitor.visit(this.host.new CategoryRow(null));
    }
}
