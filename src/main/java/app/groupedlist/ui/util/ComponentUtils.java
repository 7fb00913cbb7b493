/*
 * Static helper that scales dp values by the screen density of the given context's resources.
 */
package app.groupedlist.ui.util;

import android.content.Context;

/**
 * Unit conversion for views.
 */
public final class ComponentUtils {

    private ComponentUtils() {
    }

    /**
     * Rounds to whole pixels: 22 dp at density 2.0 gives 44 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
