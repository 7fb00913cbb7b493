/*
 * Builds user-facing errors from fixed texts or string resources and shows them either as a dialog
 * or as a snackbar. The private constructor joins title and message into the exception's own
 * message for logs, while getDisplayMessage joins them with a line break for the screen. The
 * static factories are the only way to create one.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

/**
 * An error for the user: a title and an optional message, shown as a dialog or, inside a screen,
 * as a snackbar. Unchecked, so listeners can throw it through interfaces that declare nothing.
 */
public class AppException extends RuntimeException {
    private final String title;
    private final String message;

    private AppException(String title, String message, Throwable cause) {
        // Example: title "Error" and message "Try again" give "Error: Try again" as getMessage;
        // with a null message it is the title alone.
        super(message == null ? title : title + ": " + message, cause);
        this.title = title;
        this.message = message;
    }

    public static AppException withTitle(String title) {
        return new AppException(title, null, null);
    }

    public static AppException withTitleAndMessage(String title, String message) {
        return new AppException(title, message, null);
    }

    public static AppException create(String title, String message, Throwable cause) {
        return new AppException(title, message, cause);
    }

    /**
     * The texts come from the App context, so no activity is needed.
     */
    public static AppException noNetworkConnection() {
        Context context = App.getAppContext();
        // Needs App.onCreate to have run; before that getAppContext returns null and this call
        // throws NullPointerException.
        return new AppException(context.getString(R.string.no_network_title),
                context.getString(R.string.no_network_text), null);
    }

    /**
     * An unexpected failure: the generic error texts, with the failure as the cause.
     */
    public static AppException fromContext(Context context, Throwable cause) {
        return new AppException(context.getString(R.string.error),
                context.getString(R.string.generic_error_text), cause);
    }

    /**
     * The title, followed by the message on its own line when there is one.
     */
    public String getDisplayMessage() {
        // With a null message the snackbar shows only the title.
        return message == null ? title : title + "\n" + message;
    }

    /**
     * Shows the error as a dialog with an OK button.
     */
    public void show(Context context) {
        // A null message gives a dialog with a title only; the OK button has no listener, so it
        // just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    /**
     * Shows the error as a snackbar at the bottom of the screen that holds view, with the keyboard
     * hidden so that it can be seen.
     */
    public void show(Activity activity, View view) {
        app.util.helpers.KeyboardHelper.hideKeyboard(activity);
        // Snackbar.make finds its parent by walking up from view, so any view inside the screen
        // will do.
        Snackbar.make(view, getDisplayMessage(), Snackbar.LENGTH_LONG).show();
    }
}
