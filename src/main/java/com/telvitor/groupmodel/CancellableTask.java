/*
 * Runnable adapter that lets the executor run a Work item, passing it the token created for that
 * item at submission.
 */
package com.telvitor.groupmodel;

class CancellableTask implements Runnable {
    final CancelableExecutor owner;
    final CancelableExecutor.Work work;
    final CancelToken token;

    CancellableTask(CancelableExecutor owner, CancelableExecutor.Work work, CancelToken token) {
        this.owner = owner;
        this.work = work;
        this.token = token;
    }

    @Override
    public void run() {
        work.execute(token);
    }
}
