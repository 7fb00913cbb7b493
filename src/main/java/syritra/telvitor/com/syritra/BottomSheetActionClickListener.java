/*
 * Runs a bottom-sheet row's action when that row is clicked, then closes the dialog showing the
 * sheet.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class BottomSheetActionClickListener implements View.OnClickListener {
  final BottomSheetBuilder sheetFragment;
  final BottomSheetBuilder.BottomSheetRow action;
  final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

  BottomSheetActionClickListener(
      BottomSheetBuilder sheetFragment,
      BottomSheetBuilder.BottomSheetRow action,
      com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
    this.sheetFragment = sheetFragment;
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  public void onClick(final View v) {
    // The action runs before dismiss, so it executes while the dialog is still showing.
    action.onSelected();
    dialog.dismiss();
  }
}
