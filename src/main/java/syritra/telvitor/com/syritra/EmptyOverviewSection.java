/*
 * Placeholder section for OverviewFragment; it keeps its owner, but accept ignores every visitor,
 * so the section adds no rows.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

/**
 * A visitable whose accept does nothing, so no visitor ever receives a row from it.
 */
class EmptyOverviewSection implements Visitable {

    final OverviewFragment owner;

    EmptyOverviewSection(OverviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public void accept(RowVisitor visitor) {
        // Ignore
    }
}
