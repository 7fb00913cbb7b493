/*
 * Runnable that reports one join error, fixed at construction, to the AsyncModelLoader of its
 * GroupJoinCallback. GroupJoinCallback posts it to the main looper.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Posts a model exception.
 */
class ErrorPoster implements Runnable {

    final GroupJoinCallback owner;

    final ModelException error;

    ErrorPoster(GroupJoinCallback owner, ModelException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        this.owner.joinHandler.onLoadError(error);
    }
}
