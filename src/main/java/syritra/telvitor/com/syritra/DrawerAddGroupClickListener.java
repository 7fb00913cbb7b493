/*
 * Handles the drawer's add-group button. It leaves edit mode first, then shows the premium dialog
 * when the billing offer applies. Otherwise it shows a bottom sheet with create and join options.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerAddGroupClickListener implements View.OnClickListener {
  final DrawerFragment fragment;

  DrawerAddGroupClickListener(final DrawerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final View v) {
    fragment.setEditing(false);

    // BillingManager must already be initialized, or getInstance throws here.
    if (BillingManager.getInstance().shouldShowOffer(fragment.getActivity())) {
      final PremiumDialogFragment dialogFragment =
          PremiumDialogFragment.newInstance(Analytics.PurchaseOrigin.GROUP_ADDITION);
      dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
    } else {
      final BottomSheetBuilder sheetFragment = new BottomSheetBuilder();
      sheetFragment.addRow(new CreateGroupOption(this, fragment.getString(R.string.button_create_long),
          R.drawable.ic_create));
      sheetFragment.addRow(new JoinGroupOption(this, fragment.getString(R.string.button_join_long),
          R.drawable.ic_join));
      sheetFragment.show(fragment.getActivity());
    }
  }
}
