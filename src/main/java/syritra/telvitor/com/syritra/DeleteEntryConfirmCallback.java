/*
 * Runs on confirmation and deletes through the editing context of the PaymentFragment that owns
 * the delete button, reached as host.host.
 */
package syritra.telvitor.com.syritra;

/**
 * Confirming deletes the entry of the host's editing context.
 */
class DeleteEntryConfirmCallback
        implements Dialogs.ConfirmCallback {

    final DeleteButtonItem host;

    DeleteEntryConfirmCallback(DeleteButtonItem host) {
        this.host = host;
    }

    @Override
    public void onConfirm() {
        host.host.getEditingContext().delete();
    }
}
