/*
 * Reaches activity-only calls from a plain Context; contexts that are not activities are silently
 * ignored.
 */
package lib.ui.kit.util.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Activity helpers.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Rebuilds the options menu of the context's activity, so that it follows a changed screen.
     */
    public static void update(Context context) {
        if (context instanceof Activity)
            ((Activity) context).invalidateOptionsMenu();
    }
}
