package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.Set;

/**
 * Emits one currency row per code, in the iteration order of the set.
 */
class RecentCurrencyRows implements Visitable {
    final CurrencyFragment owner;
    final Set<String> ids;

    RecentCurrencyRows(CurrencyFragment owner, Set<String> ids) {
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
