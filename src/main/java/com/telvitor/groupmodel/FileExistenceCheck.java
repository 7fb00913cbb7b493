/*
 * Chain step before an upload that rejects entries without a data ID, counts remote objects
 * matching that ID through FileHub's query, and passes the entry on only when none exist.
 */
package com.telvitor.groupmodel;

import com.parse.ParseException;
import com.parse.ParseQuery;

class FileExistenceCheck implements Chain.Step<FileHub.FileEntry, FileHub.FileEntry> {
    final FileHub fileHub;

    FileExistenceCheck(FileHub fileHub) {
        this.fileHub = fileHub;
    }

    @Override
    public FileHub.FileEntry apply(FileHub.FileEntry dataValue) throws ModelException {
        String dataId = dataValue.getDataId();
        if(dataId == null || dataId.length() == 0) {
            throw ModelException.internal("Cannot upload file without a file ID");
        }

        ParseQuery<com.parse.ParseObject> query = fileHub.buildQuery(dataId);

        try {
            int existCount = query.count();
            if(existCount > 0) {
                // Null marks the file as already stored, and FileUploadTransform treats a null
                // entry as nothing to upload.
                return null;
            }

            //Not found. We'll upload it.
            return dataValue;
        }
        catch(ParseException ex) {
            // Parse count errors surface as network failures.
            throw ModelException.networkFailure(ex);
        }
    }
}
