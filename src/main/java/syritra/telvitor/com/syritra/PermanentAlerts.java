/*
 * Keeps the permanent alert text in private SharedPreferences and fetches new text from the
 * getPermanentAlert cloud function. fetchPermanentAlert sends the device type and the app's
 * version code, then hands the response to an AlertTextCallback together with the stored text from
 * before the request. A static set of listeners lets other code register for alert updates.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.parse.ParseCloud;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermanentAlerts {

    public interface AlertListener {
        void onAlertUpdated();
    }

    /**
     * The set is static and shared by all callers; adding the same listener twice keeps only one
     * entry.
     */
    static Set<AlertListener> listeners = new HashSet<>();

    public static void addListener(AlertListener l) {
        listeners.add(l);
    }

    public static void removeListener(AlertListener l) {
        listeners.remove(l);
    }

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("syritra.telvitor.com.syritra.PermanentAlertTextStore",
                Context.MODE_PRIVATE);
    }

    public static String getAlertText(Context context) {
        // Returns null when no alert text has been stored yet.
        return getPrefs(context).getString("alert_text",
                null);
    }

    static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    public static void fetchPermanentAlert(Context context, ErrorCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceType", "android");
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            params.put("appVersion", versionCode);
        } catch(PackageManager.NameNotFoundException e) {
            // The callback must not be null here, because it is called without a check.
            callback.onError(ModelException.internal(
                    "Could not get version code", e
            ));
            // Returns early, so no cloud request is made without a version code.
            return;
        }
        // The text is read before the request so the callback gets the value as it was before the
        // fetch.
        final String oldText = getAlertText(context);
        ParseCloud.callFunctionInBackground(
                "getPermanentAlert", params,
                new AlertTextCallback(callback, context, oldText));
    }

}
