package com.telvitor.groupmodel;

/**
 * Basic callback that receives progress updates.
 */
public interface ProgressListener {
    /**
     * Called to report progress of an asynchronous task.
     *
     * @param progress the current progress of the task
     */
    void onProgress(int progress);
}
