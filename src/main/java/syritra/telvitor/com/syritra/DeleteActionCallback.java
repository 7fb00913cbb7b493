package syritra.telvitor.com.syritra;

/**
 * Confirming deletes the entry of the host fragment's editing context.
 */
class DeleteActionCallback
        implements Dialogs.ConfirmCallback {

    final DeleteAction action;

    DeleteActionCallback(DeleteAction action) {
        this.action = action;
    }

    @Override
    public void onConfirm() {
        action.host.getEditingContext().delete();
    }
}
