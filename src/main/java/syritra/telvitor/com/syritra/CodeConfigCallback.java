/*
 * Handles the answer of the cloud function that returns the group code settings. It writes them to
 * preferences on success and reports the outcome through the ErrorCallback either way.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.Map;

/**
 * Stores the code type and length that "getCodeConfig" answers in the CodeConfig preferences, where
 * CodeConfig.fromPreferences reads them.
 */
final class CodeConfigCallback implements FunctionCallback<Map<String, Object>> {
    /**
     * On a normal return from done it is called once, with the error or with null.
     */
    final ErrorCallback callback;
    final Context context;

    CodeConfigCallback(ErrorCallback errorCallback, Context context) {
        this.callback = errorCallback;
        this.context = context;
    }

    @Override
    public void done(Map<String, Object> config, ParseException e) {
        // On failure the stored config is left as it was, and the error goes to the callback.
        if (e != null) {
            this.callback.onError(ModelException.networkFailure(e));
            return;
        }
        // A missing type is stored as null. A missing or non-numeric length throws here before
        // apply, so nothing is written and the callback is not called. apply writes in the
        // background, but readers of the preferences see the new values at once.
        CodeConfig.preferences(this.context).edit()
                .putString("type", (String) config.get("type"))
                .putInt("length", ((Number) config.get("length")).intValue())
                .apply();
        // Calling onError with null tells the callback that the fetch succeeded.
        this.callback.onError(null);
    }
}
