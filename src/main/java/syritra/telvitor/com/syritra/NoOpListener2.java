package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

/**
 * Visitable that adds no rows.
 */
class NoOpListener2 implements Visitable {
    private final StatisticsFragment owner;

    NoOpListener2(StatisticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(RowVisitor rowVisitor) {
    }
}
