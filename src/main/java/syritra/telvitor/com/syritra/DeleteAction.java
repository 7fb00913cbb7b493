package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

/**
 * Delete button that asks for confirmation first; the callback deletes the edited entry.
 */
class DeleteAction
        extends ButtonItem {

    final ExpenseFragment host;

    DeleteAction(ExpenseFragment host, boolean highlighted) {
        super(highlighted);
        this.host = host;
    }

    @Override
    public String getLabel() {
        return host.getString(R.string.button_delete);
    }

    @Override
    public void onClicked() {
        Dialogs.confirmDeleteExpense(host.getActivity(), new DeleteActionCallback(this));
    }
}
