package com.telvitor.groupmodel;

import com.parse.ProgressCallback;

/**
 * Passes Parse upload progress to ProgressCallback2 unchanged.
 */
class UploadProgressCallback implements ProgressCallback {
    final FileHub fileHub;
    final ProgressCallback2 callback;

    UploadProgressCallback(FileHub fileHub, ProgressCallback2 callback) {
        this.fileHub = fileHub;
        this.callback = callback;
    }

    @Override
    public void done(Integer progress) {
        callback.onProgress(progress);
    }
}
