/*
 * Runnable that passes a stored error to the owner's callback when run, so the delivery can be
 * posted to an executor or handler.
 */
package com.telvitor.groupmodel;

class ErrorDelivery implements Runnable {

    final ClassSyncWork owner;
    final ModelException error;

    ErrorDelivery(ClassSyncWork owner, ModelException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onError(error);
    }

}
