package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.Set;

/**
 * Emits one pick-person row per id, in the iteration order of the set.
 */
class PersonIdWriter implements Visitable {
    final CurrencyFragment owner;
    final Set<String> ids;

    PersonIdWriter(CurrencyFragment owner, Set<String> ids) {
        this.owner = owner;
        this.ids = ids;
    }

    @Override
    public void accept(RowVisitor visitor) {
        for (String id : this.ids) {
            visitor.visit(this.owner.createRow(id));
        }
    }
}
