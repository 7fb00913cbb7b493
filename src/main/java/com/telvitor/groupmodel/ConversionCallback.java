/*
 * Ends a conversion started by Group.convert by clearing the converting flag, then gives every
 * waiting ErrorCallback null on success or a network failure.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class ConversionCallback implements ResultCallback<Void> {
    final Group group;

    ConversionCallback(Group group) {
        this.group = group;
    }

    @Override
    public void onResult(Void ignored, ModelException ex) {
        group.converting = false;
        // The list is copied before it is cleared, so a callback that calls convert again joins a
        // new run instead of being notified of this one.
        List<ErrorCallback> callbacks = new ArrayList<>(group.conversionCallbacks);
        group.conversionCallbacks.clear();
        for (ErrorCallback callback : callbacks) {
            if(ex == null) {
                Log.i("GroupModel", "Conversion successful");
                callback.onError(null);
            }
            else {
                Log.i("GroupModel", "Conversion failed", ex);
                callback.onError(ModelException.networkFailure());
            }
        }
    }
}
