/*
 * Passes the chain's final result and error unchanged to the caller's callback. Raw types let one
 * class serve any result type, which is why the unchecked warning is suppressed, and the callback
 * must not be null.
 */
package com.telvitor.groupmodel;

class ForwardingCallback implements ResultCallback {
    final FileHub hub;
    final ResultCallback callback;

    ForwardingCallback(FileHub hub, ResultCallback callback) {
        this.hub = hub;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object result, ModelException error) {
        callback.onResult(result, error);
    }
}
