package com.telvitor.groupmodel;

import android.util.Log;

/**
 * Ends a conversion by clearing the converting flag and reporting the outcome to every callback
 * queued by Group.convert.
 */
class ConversionCallback implements ResultCallback<Void> {
    final Group group;

    ConversionCallback(Group group) {
        this.group = group;
    }

    @Override
    public void onResult(Void ignored, ModelException ex) {
        group.converting = false;
        for (ErrorCallback callback : group.conversionCallbacks) {
            if(ex == null) {
                Log.i("GroupModel", "Conversion successful");
                callback.onError(null);
            }
            else {
                Log.i("GroupModel", "Conversion failed", ex);
                // The cause is only logged; callers receive a plain network failure.
                callback.onError(ModelException.networkFailure());
            }
        }
    }
}
