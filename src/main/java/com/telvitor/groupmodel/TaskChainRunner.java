/*
 * Runs a chain's steps in order on the current thread, each taking the previous result and
 * starting from returnValue; the first ModelException ends the run and is delivered, otherwise the
 * last result goes to the callback if there is one.
 */
package com.telvitor.groupmodel;

class TaskChainRunner implements Runnable {

    final Chain chain;
    final ResultCallback callback;

    TaskChainRunner(Chain chain, ResultCallback callback) {
        this.chain = chain;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object data = chain.returnValue;
        for(Object task : chain.chain) {
            try {
                //noinspection unchecked
                data = ((Chain.Step) task).apply(data);
            } catch (ModelException e) {
                chain.deliver(callback, null, e);
                return;
            }
        }
        if(callback != null) {
            //noinspection unchecked
            chain.deliver(callback, data, null);
        }
    }
}
