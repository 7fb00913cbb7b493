/*
 * Delete row of the person editor, labelled from the fragment's resources; a click opens the
 * delete-person dialog with a DeleteConfirmListener that gets this row and reaches the fragment
 * through it.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

/**
 * Button row that asks for confirmation before deleting.
 */
class DeletePersonAction extends ButtonItem {

    final PersonFragment owner;

    DeletePersonAction(PersonFragment fragment, boolean highlighted) {
        super(highlighted);
        owner = fragment;
    }

    @Override
    public String getLabel() {
        return owner.getString(R.string.button_delete);
    }

    @Override
    public void onClicked() {
        // The deletion runs in DeleteConfirmListener, and only after the user confirms.
        Dialogs.confirmDeletePerson(owner.getActivity(), new DeleteConfirmListener(this));
    }
}
