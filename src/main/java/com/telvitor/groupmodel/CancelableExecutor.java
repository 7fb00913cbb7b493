/*
 * Runs submitted work one item at a time on a single background thread. Each item gets its own
 * token, so cancelAll or shutdown can ask queued and running work to stop. Stopping works only if
 * the work checks its token.
 */
package com.telvitor.groupmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CancelableExecutor {
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<CancelToken> tokens = new ArrayList<>();

    void submit(Work work) {
        if (executor.isShutdown()) return;

        CancelToken token = new CancelToken();
        synchronized(tokens) {
            tokens.add(token);
        }
        executor.execute(new CancellableTask(this, work, token));
    }

    void shutdown() {
        // Tokens are cancelled first because shutdown still runs tasks already queued, so those
        // tasks start with cancelled tokens.
        cancelAll();
        executor.shutdown();
    }

    void cancelAll() {
        synchronized(tokens) {
            for (CancelToken token : tokens) {
                token.cancel();
            }
            tokens.clear();
        }
    }

    interface Work {
        void execute(CancelToken token);
    }

}
