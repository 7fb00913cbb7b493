/*
 * Visitable that emits a CurrencyFragment row for each code in a set, beside OtherCurrencyRows'
 * list. Because it walks a Set, rows follow the set's iterator order, and one code never yields
 * two rows.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.Set;

/**
 * Emits one currency row per code, in the iteration order of the set.
 */
class RecentCurrencyRows implements Visitable {
    final CurrencyFragment owner;
    final Set<String> currencyCodes;

    RecentCurrencyRows(CurrencyFragment owner, Set<String> currencyCodes) {
        this.owner = owner;
        this.currencyCodes = currencyCodes;
    }

    @Override
    public void accept(RowVisitor visitor) {
        for (String code : this.currencyCodes) {
            visitor.visit(this.owner.createRow(code));
        }
    }
}
