/*
 * Receives one value; the sync helpers here use GroupStore.SyncMetadata as D.
 */
package com.telvitor.groupmodel;

interface StoreCallback<D> {
    void accept(D value);
}
