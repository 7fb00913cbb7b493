package com.telvitor.groupmodel;

/**
 * error is null on success, and progress comes through onProgress.
 */
public interface ProgressResultCallback<R> extends ProgressListener {
    /**
     * Called to report a successful completion of an asynchronous task.
     * To signal an error, {@code error} is non-null in case of an error.
     *
     * @param result the result of operation
     * @param error whether an error occurred during operation
     */
    void onResult(R result, ModelException error);
}
