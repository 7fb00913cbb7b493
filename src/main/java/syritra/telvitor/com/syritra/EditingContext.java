package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Manages the state of an active context of editing.
 * <p>
 * An editing context can be passed by Id from any activity or fragment allowing to carry over the state of editing.
 */
class EditingContext {
    private EditingContext(String contextId, ModelObject object, Group group) {
        if (object == null)
            throw new IllegalArgumentException("Cannot start an editing context without an object");

        if (group == null)
            throw new IllegalArgumentException("Cannot start an editing context without a group. Total number of groups: "
                    + GroupsCenter.getInstance().getGroups().size());

        // dirty is still false here, so every new context starts with its object locked.
        this.contextId = contextId;
        this.editedObject = object;
        this.group = group;
        this.editedObject.setLocked(!isDirty());
    }

    public Group getGroup() {
        return group;
    }

    public String getId() {
        return contextId;
    }

    public ModelObject getObject() {
        return editedObject;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void delete() {
        // The ModelObject goes to group.deleteObject. DeleteResultListener reports the outcome to
        // every listener through showDeleteResult.
        group.deleteObject(editedObject, new DeleteResultListener(this));
    }

    void notifyError(AppException error) {
        for (EditingListener listener : listeners) {
            listener.showSaveResult(error);
        }
    }

    public void commit() {
        // Listeners run in HashSet order. The first AppException stops the loop, is reported to
        // all listeners, and the object is not saved.
        for (EditingListener listener : listeners) {
            try {
                listener.applyChanges();
            } catch (AppException exception) {
                notifyError(exception);
                return;
            }
        }

        group.saveObject(editedObject, new CommitResultListener(this));
    }

    public void removeListener(EditingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Start a new editing context.
     *
     * @param object the object that the user wants to start editing.
     * @param group the group that the edit is in
     * @return the id of the editing context
     */
    public static String start(ModelObject object, Group group) {
        // Earlier contexts are only logged, never removed. Each caller must call dispose.
        if (contexts.size() > 0) {
            Analytics.logWarning("EditingContext", "Multiple editing contexts exist (" + contexts.size() + "). Perhaps there is a leak?");
        }

        // A random UUID makes the id unique, so starting a context never replaces an existing one.
        String id = UUID.randomUUID().toString();
        contexts.put(id, new EditingContext(id, object, group));
        return id;
    }

    /**
     * Retrieves an active editing context from a context id.
     *
     * @param contextId the id of the context (obtained from {@link EditingContext#start})
     * @return the editing context.
     */
    public static EditingContext get(String contextId) {
        // Returns null for an unknown id or one that has been disposed.
        return contexts.get(contextId);
    }

    public void dispose() {
        // After this, get(id) returns null. The data map is not cleared.
        contexts.remove(getId());
        listeners.clear();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;

        // The object is locked while the context is clean, as in the constructor.
        getObject().setLocked(!dirty);

        // Call all the listeners with the new state. This will inform them.
        for (EditingListener listener : listeners) {
            // Listeners receive the new dirty value through setEditing.
            listener.setEditing(dirty);
        }
    }

    public void addListener(EditingListener listener) {
        listeners.add(listener);
    }

    private final String contextId;
    private final ModelObject editedObject;
    private final Group group;
    private boolean dirty = false;

    public final Map<String,Object> data = new HashMap<>();
    /**
     * A Set, so adding the same listener twice has no effect.
     */
    final Set<EditingListener> listeners = new HashSet<>();

    /**
     * A static registry, so contexts survive activity and fragment recreation until disposed.
     */
    private static Map<String, EditingContext> contexts = new HashMap<>();
}
