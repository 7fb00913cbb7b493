/*
 * Fans out change notifications to registered result listeners, dropping any notification with no
 * created, updated, deleted or uploaded ids. After shutdown it clears its listeners and refuses
 * new registrations with a warning.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NotificationHub {

    private final String tag = "NotificationHub";

    private final Set<ResultListener> observers = new HashSet<>();

    /**
     * Set false only by shutdown and never reset, so a shut-down hub stays closed.
     */
    private boolean accepting = true;

    public void register(ResultListener listener) {
        if(!accepting) {
            Log.w(tag, "Observer tried to register despite shutdown");
            return;
        }
        observers.add(listener);
    }

    public void unregister(ResultListener listener) {
        observers.remove(listener);
    }

    void dispatch(ChangeNotification notification) {
        if(notification.getCreated().size() + notification.getUpdated().size() + notification.getDeleted().size() + notification.getUploaded().size() == 0) {
            Log.d(tag, "Notification without content has been intercepted");
            return;
        }

        for(ResultListener listener : observers) {
            listener.onResult(notification);
        }
    }

    void shutdown() {
        accepting = false;
        observers.clear();
    }

}
