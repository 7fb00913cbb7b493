/*
 * Builds a typed sequence of steps and starts it on a new thread through TaskChainRunner. The
 * result or error is posted back to the Android main thread. BlockingStep fits callback-based
 * steps to the synchronous Step contract.
 */
package com.telvitor.groupmodel;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Chain<R> {
    List<Step<?,?>> chain = new ArrayList<>();
    R returnValue = null;

    private Chain(R ret) {
        returnValue = ret;
    }

    public static Chain<Void> empty() {
        return new Chain<>(null);
    }

    public static <R> Chain<R> of(R ret) {
        return new Chain<>(ret);
    }

    /**
     * The step takes the current result type R and yields R2. For example, Chain.of("ab").then(s
     * -> s.length()) gives a Chain<Integer> that is this same object.
     */
    public <R2> Chain<R2> then(Step<R2,R> step) {
        chain.add(step);
        return (Chain<R2>)this;
    }

    public void execute(ResultCallback<R> callback) {
        TaskChainRunner work = new TaskChainRunner(this, callback);
        Thread t = new Thread(work);
        t.start();
    }

    final void deliver(ResultCallback<R> callback, R result, ModelException error) {
        if (callback == null) return;
        ResultDelivery deliver = new ResultDelivery(this, callback, result, error);
        // A Handler bound to the main looper is created on each call, so delivery runs on the UI
        // thread whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(deliver);
    }

    public interface Step<R, I> {
        R apply(I argument) throws ModelException;
    }

    public static abstract class BlockingStep<R, I> implements Step<R,I> {
        @Override
        public final R apply(I arg) throws ModelException {
            // Blocks the calling thread until the subclass invokes the callback; if it never does,
            // apply never returns. The latch also makes the callback's writes to outcome visible
            // after await.
            CountDownLatch latch = new CountDownLatch(1);
            final Outcome<R> outcome = new Outcome<>();
            applyAsync(arg, new Callback<R>() {
                @Override
                public void onComplete(R value, ModelException error) {
                    outcome.error = error;
                    outcome.value = value;
                    latch.countDown();
                }
            });

            try {
                latch.await();
            }
            catch (InterruptedException e) {
                throw ModelException.internal("Interrupted", e);
            }

            // An error wins over any value passed with it.
            if (outcome.error != null) {
                throw outcome.error;
            }

            return outcome.value;
        }

        public abstract void applyAsync(I arg, Callback<R> callback) throws ModelException;

        static class Outcome<R> {
            R value;
            ModelException error;
        }

        public interface Callback<R> {
            void onComplete(R value, ModelException error);
        }
    }
}
