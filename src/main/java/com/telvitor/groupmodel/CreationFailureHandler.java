package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

/**
 * Last callback of group creation. On failure it shuts down a partly built model, then reports.
 */
final class CreationFailureHandler implements ResultCallback<Group> {

    final File file;
    final GroupModelRef holder;
    final ResultCallback callback;

    CreationFailureHandler(File file, GroupModelRef holder, ResultCallback callback) {
        this.file = file;
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void onResult(Group group, ModelException error) {
        // 6. Handle failure
        Log.v("GroupModel", "Creation starts step 6");
        if (error != null) {
            Log.w("GroupModel", "Could not create new group", error);
        }
        // Shuts down only on error with an existing file. holder.model is still null if creation
        // failed before the model was built; then the directory is still empty and is removed.
        if(error != null && file.exists()) {
            if (holder.model != null) {
                holder.model.shutdown();
            } else {
                file.delete();
            }
        }
        // The callback receives the same group and error in both cases.
        if(callback != null) {
            callback.onResult(group, error);
        }
    }
}
