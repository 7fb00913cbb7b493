/*
 * Describes which string IDs of one model type were created, updated, deleted or uploaded, and
 * whether the change came from the device or the cloud. A notification is built only through the
 * static builder(), which creates an empty notification together with an inner builder bound to
 * it. The setters write straight into that enclosing notification, so every set must be filled
 * before dispatchTo hands the finished object to a NotificationHub.
 */
package com.telvitor.groupmodel;

import java.util.Collection;
import java.util.HashSet;

public class ChangeNotification {
    private Class<? extends ModelObject> modelType;
    private NotificationSource source;

    /**
     * All four sets start empty, so the getters, toString and isEmpty never see null when a setter
     * is skipped.
     */
    private Collection<String> updated = new HashSet<>();
    private Collection<String> created = new HashSet<>();
    private Collection<String> deleted = new HashSet<>();
    private Collection<String> uploaded = new HashSet<>();

    public enum NotificationSource {
        Local,
        Cloud
    }

    // Builder class for ChangeNotification
    class ChangeNotificationBuilder {
        ChangeNotificationBuilder(Class<? extends ModelObject> modelType,
                                  NotificationSource source) {
            ChangeNotification.this.modelType = modelType;
            ChangeNotification.this.source = source;
        }

        // Set collections
        ChangeNotificationBuilder setCreated(Collection<String> collection) {
            // The copy into a new HashSet collapses duplicate IDs, and later edits to the caller's
            // collection do not reach this notification. A null collection throws from the HashSet
            // constructor.
            ChangeNotification.this.created = new HashSet<>(collection);
            return this;
        }

        ChangeNotificationBuilder setDeleted(Collection<String> collection) {
            ChangeNotification.this.deleted = new HashSet<>(collection);
            return this;
        }

        ChangeNotificationBuilder setUpdated(Collection<String> collection) {
            ChangeNotification.this.updated = new HashSet<>(collection);
            return this;
        }

        ChangeNotificationBuilder setUploaded(Collection<String> collection) {
            ChangeNotification.this.uploaded = new HashSet<>(collection);
            return this;
        }

        void dispatchTo(NotificationHub hub) {
            hub.dispatch(ChangeNotification.this);
        }
    }

    // Getters
    public Class<? extends ModelObject> getModelType() {
        return modelType;
    }

    public Collection<String> getUpdated() {
        return updated;
    }

    public Collection<String> getUploaded() {
        return uploaded;
    }

    @Override
    public String toString() {
        return "Notification (created: " + getCreated().size() +
                ", updated: " + getUpdated().size() + ", deleted: " + getDeleted().size() +
                ", uploaded: " + getUploaded().size() + ")";
    }

    public Collection<String> getCreated() {
        return created;
    }

    // Source of the notification
    public NotificationSource getSource() {
        return source;
    }

    public Collection<String> getDeleted() {
        return deleted;
    }

    /**
     * The uploaded set is not counted, so a notification with 0 created, 0 updated, 0 deleted and
     * 3 uploaded IDs still reports true.
     */
    public boolean isEmpty() {
        return getCreated().size() + getUpdated().size() + getDeleted().size() == 0;
    }

    static ChangeNotificationBuilder builder(Class<? extends ModelObject> modelType,
                                             NotificationSource source) {
        // The builder is an inner-class instance tied to this fresh notification, which is how its
        // setters can fill the enclosing object's fields.
        return new ChangeNotification().new ChangeNotificationBuilder(modelType, source);
    }
}
