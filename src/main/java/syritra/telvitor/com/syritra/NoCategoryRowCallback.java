package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

/**
 * Adds a zero "no category" row to the visitor and keeps it as the fragment's noCategoryRow.
 */
class NoCategoryRowCallback implements Visitable {
  final StatisticsFragment fragment;

  NoCategoryRowCallback(StatisticsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void accept(RowVisitor visitor) {
    // The amount starts at 0.0, so the row shows nothing until it is filled in.
    CurrencyAmountRow row = new CurrencyAmountRow(fragment.getString(R.string.row_no_category), 0.0, null);
    visitor.visit(row);
    // Each accept creates a new row and replaces the fragment's previous reference.
    fragment.noCategoryRow = row;
  }
}
