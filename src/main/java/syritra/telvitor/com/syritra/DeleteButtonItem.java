/*
 * Delete row of the payment editor: its label comes from the host's resources, and a click opens
 * the delete-payment dialog with a DeleteEntryConfirmCallback that reaches back to the host
 * through this item.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

/**
 * Delete button of the payment editor; it asks for confirmation, then the callback deletes the
 * edited payment.
 */
class DeleteButtonItem extends ButtonItem {

    final PaymentFragment host;

    DeleteButtonItem(PaymentFragment host, boolean highlighted) {
        super(highlighted);
        this.host = host;
    }

    @Override
    public String getLabel() {
        return host.getString(R.string.button_delete);
    }

    @Override
    public void onClicked() {
        Dialogs.confirmDeletePayment(host.getActivity(), new DeleteEntryConfirmCallback(this));
    }
}
