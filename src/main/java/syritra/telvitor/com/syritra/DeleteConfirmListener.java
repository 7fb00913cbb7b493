/*
 * Deletes the person held by the delete action's owner once the user confirms the dialog.
 */
package syritra.telvitor.com.syritra;

class DeleteConfirmListener implements Dialogs.ConfirmCallback {

    final DeletePersonAction owner;

    DeleteConfirmListener(DeletePersonAction action) {
        owner = action;
    }

    @Override
    public void onConfirm() {
        owner.owner.personContext.delete();
    }
}
