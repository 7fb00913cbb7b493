/*
 * Runnable that hands a stored value and error to a result callback when run, so a chain's result
 * can be delivered by posting it to an executor or handler.
 */
package com.telvitor.groupmodel;

class ResultDelivery implements Runnable {

    final Chain chain;
    final ResultCallback callback;
    final Object value;
    final ModelException error;

    ResultDelivery(Chain chain, ResultCallback callback, Object value, ModelException error) {
        this.chain = chain;
        this.callback = callback;
        this.value = value;
        this.error = error;
    }

    @Override
    public void run() {
        //noinspection unchecked
        callback.onResult(this.value, this.error);
    }

}
