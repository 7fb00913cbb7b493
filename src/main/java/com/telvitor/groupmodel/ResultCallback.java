/*
 * Receives the outcome of an asynchronous task. A null error means success, and on failure callers
 * such as lookupGroup pass a null result.
 */
package com.telvitor.groupmodel;

public interface ResultCallback<V> {
    void onResult(V result, ModelException error);
}
