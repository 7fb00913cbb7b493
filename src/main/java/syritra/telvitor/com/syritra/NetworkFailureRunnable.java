/*
 * Posted task that gives AsyncModelLoader a network-failure ModelException. It checks the
 * request's cancel token when it runs, not when it was created, so a cancellation in between
 * suppresses the error.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ModelException;

/**
 * Reports a network failure to the loader, but only while its request is still active.
 */
class NetworkFailureRunnable implements Runnable {

    final AsyncModelLoader owner;
    final CancelToken request;

    NetworkFailureRunnable(AsyncModelLoader loader, CancelToken token) {
        owner = loader;
        request = token;
    }

    @Override
    public void run() {
        // A cancelled request reports nothing.
        if (!request.isActive()) {
            return;
        }
        owner.onLoadError(ModelException.networkFailure());
    }
}
