/*
 * Holds one inflated payer row and looks up its child views once in the constructor, so callers
 * reuse them through the getters. The row is inflated with attachToRoot false, so the caller must
 * add getRowView() to the parent itself.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

class PayerRow {
  private View rowView;
  private final View amountContainer;
  private final CheckBox checkBox;
  private final TextView nameView;
  private final CurrencyEditText amountEdit;
  private final TextView remainderView;
  private final CurrencyEditText spacerEdit;

  PayerRow(Context context, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // parent only supplies layout parameters here. PayersFragment attaches the row with addView.
    rowView = inflater.inflate(R.layout.row_payer, parent, false);
    amountContainer = rowView.findViewById(R.id.payer_amount_container);
    checkBox = rowView.findViewById(R.id.payer_checkbox);
    nameView = rowView.findViewById(R.id.payer_name);
    amountEdit = rowView.findViewById(R.id.payer_amount);
    remainderView = rowView.findViewById(R.id.payer_remainder);
    spacerEdit = rowView.findViewById(R.id.payer_spacer);
  }

  View getAmountContainer() {
    return this.amountContainer;
  }

  CurrencyEditText getAmountEdit() {
    return this.amountEdit;
  }

  CheckBox getCheckBox() {
    return this.checkBox;
  }

  TextView getNameView() {
    return this.nameView;
  }

  TextView getRemainderView() {
    return this.remainderView;
  }

  CurrencyEditText getSpacerEdit() {
    return this.spacerEdit;
  }

  protected View getRowView() {
    return this.rowView;
  }
}
