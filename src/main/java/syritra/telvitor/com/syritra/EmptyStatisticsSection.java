/*
 * Placeholder section for StatisticsFragment; it keeps its owner, but accept ignores the visitor,
 * so no rows appear.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

/**
 * Visitable that adds no rows.
 */
class EmptyStatisticsSection implements Visitable {
    private final StatisticsFragment owner;

    EmptyStatisticsSection(StatisticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(RowVisitor rowVisitor) {
    }
}
