package com.telvitor.groupmodel;

/**
 * Passes the error, or null, to the owning sync task's callback.
 */
class ErrorDelivery implements Runnable {

    final ClassSyncTask2 owner;
    final ModelException error;

    ErrorDelivery(ClassSyncTask2 owner, ModelException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onError(error);
    }

}
