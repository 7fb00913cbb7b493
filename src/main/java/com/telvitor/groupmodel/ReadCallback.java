/*
 * Receives the data that readData returns when a queued read runs.
 */
package com.telvitor.groupmodel;

interface ReadCallback<D> {
    void onResult(D result);
}
