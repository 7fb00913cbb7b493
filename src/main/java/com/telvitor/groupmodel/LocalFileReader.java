/*
 * First step of each FileHub.syncAll chain. It wraps a file in a FileEntry and loads the entry's
 * contents through the hub's locked read, so the read cannot interleave with other chains' reads,
 * writes or deletes. A read failure reaches the chain as a ModelException.
 */
package com.telvitor.groupmodel;

import java.io.File;

class LocalFileReader implements Chain.Step<FileHub.FileEntry, File> {
    final FileHub hub;

    LocalFileReader(FileHub hub) {
        this.hub = hub;
    }

    @Override
    public FileHub.FileEntry apply(File value) throws ModelException {
        FileHub.FileEntry entry = new FileHub.FileEntry(value);

        // Load entry data from file
        hub.performOperation(entry, FileHub.FileOperation.READ);

        return entry;
    }
}
