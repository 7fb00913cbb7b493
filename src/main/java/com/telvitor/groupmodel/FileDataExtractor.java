/*
 * Chain step that takes a loaded file entry and passes its byte payload on. Null or zero-length
 * data fails as an internal error, so the next step never decodes empty input.
 */
package com.telvitor.groupmodel;

class FileDataExtractor implements Chain.Step<byte[], FileHub.FileEntry> {
    final FileHub hub;

    FileDataExtractor(FileHub hub) {
        this.hub = hub;
    }

    @Override
    public byte[] apply(FileHub.FileEntry value) throws ModelException {
        byte[] data = value.getData();

        if (data == null || data.length == 0) {
            throw ModelException.internal("Adapter does not contain any data");
        }

        return data;
    }
}
