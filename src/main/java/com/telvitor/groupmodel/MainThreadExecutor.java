/*
 * Executor that posts every task to a Handler on the main looper, so each task runs on the Android
 * main thread in posting order.
 */
package com.telvitor.groupmodel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class MainThreadExecutor implements Executor {

    private Executor workerExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
