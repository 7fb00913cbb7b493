/*
 * Chain step that uploads an entry's bytes through FileHub, then saves the resulting ParseFile
 * remotely under the entry's data ID, returning no value.
 */
package com.telvitor.groupmodel;

import com.parse.ParseFile;

class FileUploadTransform implements Chain.Step<Void, FileHub.FileEntry> {
    final FileHub fileHub;

    FileUploadTransform(FileHub fileHub) {
        this.fileHub = fileHub;
    }

    @Override
    public Void apply(FileHub.FileEntry entry) throws ModelException {
        // A null entry means nothing needs uploading, so this returns instead of failing.
        if(entry == null) {
            return null;
        }

        byte[] data = entry.getData();

        if(data == null || data.length == 0) {
            throw ModelException.internal("Cannot upload file without data");
        }

        ParseFile pf = fileHub.uploadFile(data);
        // This must run after uploadFile because it needs the returned ParseFile.
        fileHub.saveRemote(entry.getDataId(), pf);
        return null;
    }
}
