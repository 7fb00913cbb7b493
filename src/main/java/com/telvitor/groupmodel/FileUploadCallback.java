package com.telvitor.groupmodel;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

/**
 * Passes a Parse save result to ProgressResultCallback: the uploaded file on success, otherwise a
 * network-failure ModelException.
 */
class FileUploadCallback implements SaveCallback {
    final FileHub fileHub;
    final ProgressResultCallback callback;
    final ParseFile file;

    FileUploadCallback(FileHub fileHub, ProgressResultCallback callback, ParseFile file) {
        this.fileHub = fileHub;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void done(ParseException e) {
        // Exactly one of file and error is non-null.
        if(e == null) {
            callback.onResult(file, null);
        }
        else {
            callback.onResult(null, ModelException.networkFailure(e));
        }
    }
}
