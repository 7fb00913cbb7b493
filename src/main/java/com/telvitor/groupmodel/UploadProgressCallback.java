package com.telvitor.groupmodel;

import com.parse.ProgressCallback;

/**
 * Passes Parse upload progress to ProgressResultCallback unchanged.
 */
class UploadProgressCallback implements ProgressCallback {
    final FileHub fileHub;
    final ProgressResultCallback callback;

    UploadProgressCallback(FileHub fileHub, ProgressResultCallback callback) {
        this.fileHub = fileHub;
        this.callback = callback;
    }

    /**
     * Parse calls this repeatedly during an upload with a percentage from 0 to 100, and each value
     * is forwarded as it arrives, without filtering or scaling.
     */
    @Override
    public void done(Integer progress) {
        callback.onProgress(progress);
    }
}
