package syritra.telvitor.com.syritra;

/**
 * Confirming saves the host fragment's editing context.
 */
class DeleteActionCallback
        implements Dialogs.ConfirmCallback {

    final DeleteAction action;

    DeleteActionCallback(DeleteAction action) {
        this.action = action;
    }

    @Override
    public void onConfirm() {
        action.host.getEditingContext().save();
    }
}
