/*
 * Shows or hides the soft keyboard for whichever view has focus right now, and does nothing when
 * no view is focused.
 */
package app.util.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    /**
     * Shows the keyboard for the focused view of the context's activity, if there is one.
     */
    public static void showKeyboard(Context context) {
        // A context that is not an activity has no current focus to read, so the keyboard is never
        // shown for it.
        View focused = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focused != null)
            inputMethodManager(context).showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null)
            inputMethodManager(activity).hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
