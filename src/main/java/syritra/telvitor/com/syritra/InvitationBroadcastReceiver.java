/*
 * Receives the broadcast sent after the user picks a target in the share chooser and reports the
 * chosen app's package to analytics.
 */
package syritra.telvitor.com.syritra;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class InvitationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The chosen component extra exists from API 22; on older versions nothing is tracked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ComponentName receiver = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            String receiverPackage = receiver != null ? receiver.getPackageName() : null;
            // A missing component or package is reported as "?".
            Analytics.trackInvitationTarget(receiverPackage != null ? receiverPackage : "?");
        }
    }

}
