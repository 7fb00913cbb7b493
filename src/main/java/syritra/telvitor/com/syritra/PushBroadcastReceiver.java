/*
 * Customizes Parse push handling for group sync. Each group with a sync code listens on a silent
 * and an alert channel, and onPushReceive routes by the channel named in the push JSON. Silent
 * pushes re-sync a model class of the matching group without a notification. Alert pushes reach
 * the default handling only while the app is in the background, and other pushes always do.
 * getNotification builds what the default handling shows, and onPushOpen makes the push's group
 * current, found by matching the channel's end to a sync code.
 */
package syritra.telvitor.com.syritra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.parse.ParsePushBroadcastReceiver;

import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Example: sync code abc gives group_silent_abc and group_alert_abc; a null or empty code
     * gives an empty set.
     */
    public static Set<String> getGroupChannels(com.telvitor.groupmodel.Group group) {
        Set<String> channels = new HashSet<>();
        String syncCode = group.getSyncCode();
        if ( syncCode != null && syncCode.length() > 0 ) {
            channels.add("group_silent_" + syncCode);
            channels.add("group_alert_" + syncCode);
        }
        return channels;
    }

    /**
     * Null means the notification has no large icon.
     */
    protected Bitmap getNotificationLargeIcon(Context context, Intent intent) {
        return null;
    }

    protected int getNotificationIcon(Context context, Intent intent) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            return R.drawable.ic_notification_circular;
        } else {
            return R.drawable.ic_notification_floating;
        }
    }

    /**
     * The notification that {@link ParsePushBroadcastReceiver#onPushReceive(Context, Intent)} shows.
     */
    @Override
    protected Notification getNotification(Context context, Intent intent) {
        JSONObject pushData = getPushData(intent);
        // A push whose data is missing, unparsable, or has neither alert nor title yields null, so
        // no notification is built.
        if ( pushData == null || (!pushData.has("alert") && !pushData.has("title")) ) {
            return null;
        }

        // Example: data with only alert set to Paid gives the app label as topic, Paid as text,
        // and a ticker of label, colon, Paid.
        String topic = pushData.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        String text = pushData.optString("alert", "Notification received.");
        String content = String.format(Locale.getDefault(), "%s: %s", topic, text);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            // Only the alert is shown, as the title
            topic = text;
            text = null;
        }

        Bundle pushExtras = intent.getExtras();
        Random random = new Random();
        // Random request codes keep each notification's PendingIntents distinct; with a fixed
        // code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier, still visible
        // notification with a matching intent.
        int contentIntentRequestCode = random.nextInt();
        int deleteIntentRequestCode = random.nextInt();

        String packageName = context.getPackageName();

        Intent contentIntent = getContentIntent(pushExtras, packageName);
        Intent deleteIntent = getDeleteIntent(pushExtras, packageName);

        PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = null;
        // Channels are required from Android O on; creating the same channel id again on each
        // notification does not reset it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel channel = getNotificationChannel(context, intent);
            createNotificationChannel(context, channel);
            channelId = channel.getId();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(topic);
        builder.setContentText(text);
        builder.setTicker(content);
        builder.setSmallIcon(getNotificationIcon(context, intent));
        builder.setLargeIcon(getNotificationLargeIcon(context, intent));
        builder.setContentIntent(contentPendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
        // Auto cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        builder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        // Text over 38 characters gets an expandable BigTextStyle; on Android N and later the text
        // is null by now, so this applies only to older versions.
        if ( text != null && text.length() > 38 ) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            builder.setStyle(style);
        }

        return builder.build();
    }

    private JSONObject getPushData(Intent intent) {
        try {
            return parsePushJson(intent);
        } catch ( JSONException e ) {
            return null;
        }
    }

    /**
     * The intent that the notification broadcasts when it is tapped, handled by onPushOpen.
     */
    private Intent getContentIntent(Bundle pushExtras, String packageName) {
        return new Intent(ACTION_PUSH_OPEN).putExtras(pushExtras).setPackage(packageName);
    }

    /**
     * The intent that the notification broadcasts when it is dismissed.
     */
    private Intent getDeleteIntent(Bundle pushExtras, String packageName) {
        return new Intent(ACTION_PUSH_DELETE).putExtras(pushExtras).setPackage(packageName);
    }

    /**
     * Every notification uses the single channel id parse_push, named from resources, at default
     * importance.
     */
    private NotificationChannel getNotificationChannel(Context context, Intent intent) {
        return new NotificationChannel("parse_push", context.getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    private void createNotificationChannel(Context context, NotificationChannel channel) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // The default handling runs first; the current group changes only when the channel matches
        // a loaded group.
        super.onPushOpen(context, intent);

        String channel = getChannel(intent);
        com.telvitor.groupmodel.Group group = findGroupForChannel(channel);
        if ( group == null ) {
            return;
        }
        com.telvitor.groupmodel.GroupsCenter.getInstance().setCurrentGroup(group);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        String channel = getChannel(intent);
        // A push without parsable data or a channel key has a null channel and gets the default
        // handling.
        if ( channel != null && channel.startsWith("group_silent") ) {
            handleSilentPush(context, intent);
        } else if ( channel != null && channel.startsWith("group_alert") ) {
            deliverIfBackground(context, intent);
        } else {
            super.onPushReceive(context, intent);
        }
    }

    private void deliverIfBackground(Context context, Intent intent) {
        // While the app is in the foreground, alert pushes are only logged and not shown.
        if ( !App.isAppInForeground() ) {
            super.onPushReceive(context, intent);
        } else {
            Log.i("PushBroadcastReceiver", "Notification suppressed because app is in foreground");
        }
    }

    private void handleSilentPush(Context context, Intent intent) {
        // A silent push needs a className, a channel and a group matching it; if any of these is
        // missing, it is ignored.
        String modelClassName = getClassName(intent);
        if ( modelClassName == null ) {
            return;
        }
        String channel = getChannel(intent);
        if ( channel == null ) {
            return;
        }
        com.telvitor.groupmodel.Group group = findGroupForChannel(channel);
        if ( group == null ) {
            return;
        }
        group.syncClassByName(modelClassName, null);
    }

    private JSONObject parsePushJson(Intent intent) throws JSONException {
        // The push payload is JSON text in the com.parse.Data extra; without it there is no data.
        String data = intent.getStringExtra("com.parse.Data");
        if ( data == null ) {
            return null;
        }
        return new JSONObject(data);
    }

    /**
     * JSONObject.getString throws for an absent key, so a missing key and unparsable data both end
     * up as null, logged only with debug analytics.
     */
    private String getPushString(Intent intent, String name) {
        String result = null;
        try {
            JSONObject pushData = parsePushJson(intent);
            if ( pushData != null ) {
                result = pushData.getString(name);
            }
        } catch ( JSONException e ) {
            if ( Analytics.isDebugEnabled() ) {
                Analytics.log("PushBroadcastReceiver", "Could not parse push data", e);
            }
            return null;
        }
        return result;
    }

    private String getClassName(Intent intent) {
        return getPushString(intent, "className");
    }

    private String getChannel(Intent intent) {
        return getPushString(intent, "channel");
    }

    /**
     * Returns the first group, in getGroups order, whose sync code the channel ends with; e.g.
     * group_alert_abc matches sync code abc. Before the groups center is initialized nothing is
     * found.
     */
    private static com.telvitor.groupmodel.Group findGroupForChannel(String channel) {
        if ( channel == null ) {
            return null;
        }
        com.telvitor.groupmodel.GroupsCenter gc = com.telvitor.groupmodel.GroupsCenter.getInstance();
        if ( gc == null || !gc.isInitialized() ) {
            if ( Analytics.isDebugEnabled() ) {
                Analytics.log("PushBroadcastReceiver", "Could not determine group for channel (groups center not loaded)");
            }
            return null;
        }
        for ( com.telvitor.groupmodel.Group group : gc.getGroups() ) {
            String tag = group.getSyncCode();
            if ( tag != null && channel.endsWith(tag) ) {
                return group;
            }
        }
        return null;
    }

}
