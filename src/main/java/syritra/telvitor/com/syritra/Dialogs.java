/*
 * Static helpers that build the app's AlertDialogs. The text-input dialog passes the typed text to
 * an InputCallback when its button is pressed, and the confirmation dialogs run a ConfirmCallback
 * from their positive button. The delete confirmations all pass through confirmDeleteResource,
 * confirmDelete and showConfirmDialog and differ only in their message string. Renaming and the
 * group leave-or-delete choice build on the same two dialog builders.
 */
package syritra.telvitor.com.syritra;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.telvitor.groupmodel.Group;

public class Dialogs {
    public static void showRenameGroupDialog(Context context, Group group) {
        // A null group, or one with no stored info, makes the rename a silent no-op, and no dialog
        // is shown.
        if (group == null) {
            return;
        }
        GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
        if (groupInfo == null) {
            return;
        }
        // RenameListener gets both the info and the group; the dialog itself only delivers the
        // typed text to it.
        InputCallback inputCallback = new RenameListener(groupInfo, group);

        // The current name prefills the field, so pressing OK without editing passes the old name
        // back.
        showEditTextDialog(context, context.getString(R.string.rename_group_title),
                groupInfo.getName(), inputCallback);
    }

    static void confirmDeletePayment(Context context, ConfirmCallback confirmCallback) {
        confirmDeleteResource(context, R.string.confirm_delete_payment, confirmCallback);
    }

    static void confirmDeletePerson(Context context, ConfirmCallback confirmCallback) {
        confirmDeleteResource(context, R.string.confirm_delete_person, confirmCallback);
    }

    static void confirmDeleteWallpaper(Context context, ConfirmCallback confirmCallback) {
        confirmDeleteResource(context, R.string.confirm_delete_wallpaper, confirmCallback);
    }

    public static void showEditTextDialog(Context context, String title, String currentName,
                                          InputCallback inputCallback) {
        // Uses the OK label; call showEditTextDialogWithLabel to use another button text.
        showEditTextDialogWithLabel(context, title, currentName,
                context.getString(R.string.button_ok), inputCallback);
    }

    public static void showEditTextDialogWithLabel(Context context, String title,
                                                   String currentName, String buttonTitle,
                                                   InputCallback inputCallback) {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(context);

        View editTextDialog =
                View.inflate(context, R.layout.view_edit_text_dialog, null);
        EditText input = (EditText) editTextDialog.findViewById(R.id.dialog_edit_text);
        input.setText(currentName);
        builder.setTitle(title);
        // A null listener on the cancel button just closes the dialog without any callback.
        builder.setNegativeButton(context.getString(R.string.button_cancel), null);
        builder.setPositiveButton(buttonTitle, new InputDialogClickListener(inputCallback, input));
        builder.setView(editTextDialog);
        Dialog dialog = builder.create();
        // The show listener is set before show(), so it fires on this first display.
        dialog.setOnShowListener(new FocusOnShowListener(input));
        dialog.show();
    }

    static void confirmDeleteExpense(Context context, ConfirmCallback confirmCallback) {
        confirmDeleteResource(context, R.string.confirm_delete_expense, confirmCallback);
    }

    static void confirmLeaveOrDeleteGroup(Context context, Group group,
                                          ConfirmCallback confirmCallback) {
        // A group with a code gets the leave title, no message and the short leave button. A group
        // without one gets the delete title, the explanatory text and the delete button. All three
        // choices test hasCode.
        int title =
                group.hasCode() ? R.string.confirm_leave_group : R.string.confirm_delete_group_title;
        String message = group.hasCode() ? null : context.getString(R.string.confirm_delete_group_text);
        int buttonTitle =
                group.hasCode() ? R.string.button_leave_group_short : R.string.button_delete;
        showConfirmDialog(context, context.getString(title), message, context.getString(buttonTitle), confirmCallback);
    }

    private static void confirmDeleteResource(Context context, int message,
                                              ConfirmCallback confirmCallback) {
        confirmDelete(context,
                context.getString(message), confirmCallback);
    }

    private static void confirmDelete(Context context, String message,
                                      ConfirmCallback confirmCallback) {
        // Delete confirmations have no title and show only the message with a delete button.
        showConfirmDialog(context, null, message, context.getString(R.string.button_delete), confirmCallback);
    }

    private static void showConfirmDialog(Context context, String title, String message,
                                          String confirmTitle, ConfirmCallback confirmCallback) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // confirmCallback may be null; ConfirmCallbackClickListener checks for that.
        dialogBuilder.setPositiveButton(confirmTitle, new ConfirmCallbackClickListener(confirmCallback));
        dialogBuilder.setNegativeButton(context.getString(R.string.button_cancel), null);
        // show() both creates and displays the dialog; the returned dialog is not kept.
        dialogBuilder.show();
    }

    interface ConfirmCallback {
        void onConfirm();
    }

    public interface InputCallback {

        void onInput(String text);
    }
}
