/*
 * Decoding step of FileHub.load. It turns the bytes into an object with the caller's decoder,
 * stores the object in the shared AsyncResult, and releases that result's latch so a waiting
 * PendingLoad can return it. The decoded value is also returned down the chain.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.IOException;

class FileParseStep implements Chain.Step {
    final FileHub hub;
    final FileHub.DataDecoder decoder;
    final AsyncResult result;

    FileParseStep(FileHub hub, FileHub.DataDecoder decoder, AsyncResult result) {
        this.hub = hub;
        this.decoder = decoder;
        this.result = result;
    }

    @Override
    public Object apply(Object value) throws ModelException {
        return parse((byte[]) value);
    }

    // Parse file data
    public Object parse(byte[] data) throws ModelException {
        try {
            Log.v("FileHub", "Parsing file data");
            Object decoded = decoder.decode(data);
            // The value is stored before the countDown, so a thread released by the latch reads
            // it. On an IOException the latch is never counted down, and a waiter only times out.
            result.value = decoded;
            result.latch.countDown();
            return decoded;
        } catch (IOException e) {
            throw ModelException.internal("Could not parse file", e);
        }
    }
}
