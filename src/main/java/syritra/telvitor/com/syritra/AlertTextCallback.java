/*
 * Handles the string result of a Parse cloud function that returns alert text. A failure is
 * reported as a network error. Otherwise the text is saved under "alert_text", listeners are
 * notified if it changed, and success is reported by passing null to the error callback.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

final class AlertTextCallback implements FunctionCallback<String> {
    final ErrorCallback callback;
    final Context context;
    final String previousText;

    AlertTextCallback(ErrorCallback errorCallback, Context context, String previousText) {
        this.callback = errorCallback;
        this.context = context;
        this.previousText = previousText;
    }

    @Override
    public void done(String text, ParseException e) {
        if (e != null) {
            this.callback.onError(ModelException.networkFailure(e));
            return;
        }
        PermanentAlerts.getPrefs(this.context).edit().putString("alert_text", text).apply();
        // Null and empty count as equal here, so going from no alert to an empty alert notifies no
        // listener.
        if (!PermanentAlerts.emptyIfNull(this.previousText).equals(PermanentAlerts.emptyIfNull(text))) {
            for (PermanentAlerts.AlertListener listener : PermanentAlerts.listeners) {
                listener.onAlertUpdated();
            }
        }
        this.callback.onError(null);
    }
}
