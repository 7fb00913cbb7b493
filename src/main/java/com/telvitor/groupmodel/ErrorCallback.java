package com.telvitor.groupmodel;

/**
 * error is null on success.
 */
public interface ErrorCallback {
    /**
     * Called to report a successful completion of an asynchronous task.
     * To signal an error, {@code error} is non-null in case of an error.
     *
     * @param error whether an error occurred during operation
     */
    void onError(ModelException error);
}
