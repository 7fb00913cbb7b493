/*
 * On a click, flips the dock fragment's portions type between shares and fractions. It logs the
 * toggle, redraws this row's type control and tells the fragment's delegate if one is set.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class ShareModeToggle implements View.OnClickListener {
    final PersonsDockFragment.DockViewHolder row;
    final PersonsDockFragment.DockAdapter adapter;

    ShareModeToggle(PersonsDockFragment.DockAdapter dockAdapter, PersonsDockFragment.DockViewHolder dockViewHolder) {
        this.adapter = dockAdapter;
        this.row = dockViewHolder;
    }

    @Override
    public void onClick(View view) {
        Analytics.trackPortionsTypeToggled();
        // Any type other than shares switches to shares.
        if (adapter.fragment.portionsType == ExpenseEntry.PayerPortions.PortionType.Shares) {
            adapter.fragment.portionsType = ExpenseEntry.PayerPortions.PortionType.Fractions;
        }
        else {
            adapter.fragment.portionsType = ExpenseEntry.PayerPortions.PortionType.Shares;
        }
        // The row is updated before the delegate is told.
        row.bindPortionsType(adapter.fragment.portionsType);
        if (adapter.fragment.delegate != null) {
            adapter.fragment.delegate.onPortionsTypeChanged(adapter.fragment.portionsType);
        }
    }
}
