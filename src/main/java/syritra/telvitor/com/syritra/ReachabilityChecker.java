/*
 * Process-wide connectivity check backed by a static ConnectivityManager; initialize must run
 * before any isOnline call, which otherwise throws IllegalStateException.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ReachabilityChecker {
    private static ConnectivityManager connectivityManager;

    public static void initialize(Context context) {
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isOnline() {
        if (connectivityManager == null) {
            throw new IllegalStateException("Reachability service has not been initialized");
        }
        else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as online, so a request may still fail
            // after this returns true.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
    }
}
