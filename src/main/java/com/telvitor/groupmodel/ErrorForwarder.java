/*
 * Drops the value-less result and passes the error, null or not, to the error callback when one
 * was given.
 */
package com.telvitor.groupmodel;

class ErrorForwarder implements ResultCallback<Void> {

    final Group model;
    final ErrorCallback callback;

    ErrorForwarder(Group model, ErrorCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void onResult(Void result, ModelException error) {
        if(callback != null) {
            callback.onError(error);
        }
    }

}
