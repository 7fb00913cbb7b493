/*
 * Logs a failed analytics save, with its exception, under the "Analytics" tag; a successful save
 * (null exception) does nothing.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class AnalyticsSaveCallback
        implements SaveCallback {

    @Override
    public void done(ParseException e) {
        if (e != null) {
            Log.e("Analytics", "Error saving analytics object", e);
        }
    }
}
