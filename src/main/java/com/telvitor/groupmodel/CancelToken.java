/*
 * One-way cancellation flag shared across threads: once cancel() sets it, isCancelled stays true
 * and isActive stays false.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelToken {
    private AtomicBoolean flag = new AtomicBoolean(false);

    public void cancel() {
        flag.set(true);
    }

    public boolean isCancelled() {
        return flag.get();
    }

    public boolean isActive() { return !isCancelled();}
}
