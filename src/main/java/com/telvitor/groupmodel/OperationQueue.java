/*
 * Orders a store's reads, writes and persistence runs with one CountDownLatch per operation. Each
 * new operation snapshots the latches it must follow, and a QueuedOperation waits on them before
 * running the task: reads and persistence runs wait for earlier writes, and writes wait for
 * earlier reads and persistence runs. Reads and writes are posted to the main thread, persistence
 * runs on one background thread, and subclasses supply readData and persistData.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Operation queue that orders read, write and persistence operations by waiting on the latches of earlier operations
 */
public abstract class OperationQueue<D> {

    enum OperationType {
        Write,
        Read,
        Persistence
    }

    private final String tag = "GroupModel";

    /**
     * Done latches of reads and persistence runs; each later write waits on them.
     */
    private final List<CountDownLatch> writeLatches = new ArrayList<>();
    /**
     * Done latches of writes; each later read and persistence run waits on them.
     */
    private final List<CountDownLatch> otherLatches = new ArrayList<>();
    /**
     * Both post to the main thread, so reads and writes run one at a time in enqueue order, which
     * keeps writes in order without latches between them.
     */
    private final Executor readExecutor = createExecutor();
    private final Executor writeExecutor = createExecutor();
    /**
     * One thread, so persistence runs and the shutdown callback run in the order queued.
     */
    private final ExecutorService persistenceExecutor;
    private AtomicInteger writeCounter = new AtomicInteger(0);
    private AtomicInteger readCounter = new AtomicInteger(0);
    private AtomicInteger persistenceCounter = new AtomicInteger(0);
    AtomicBoolean shutdownFlag = new AtomicBoolean(false);

    String name;

    OperationQueue(String name){
        persistenceExecutor = Executors.newSingleThreadExecutor();
        this.name = name == null ? "unlabeled" : name;
    }

    /**
     * The queueing is synchronized so latch lists and dependency snapshots stay consistent between
     * concurrent enqueuers; a synchronous caller waits outside the lock, so the main thread can
     * still enqueue while a worker waits for a task posted to it.
     */
    private void enqueue(boolean synchronous, OperationType operationType, Runnable task){
        // Reads and writes run on the main thread, so a main-thread caller waiting for its own
        // task would block the thread that must run it.
        if(synchronous && ThreadUtil.isMainThread())
            throw new RuntimeException("Synchronous operation must not be added on the main thread");

        CountDownLatch doneLatch = new CountDownLatch(1);
        synchronized (this) {
        // Checked under the lock that shutdown holds, so after shutdown nothing is queued, and a
        // synchronous caller returns without waiting.
        if(shutdownFlag.get()) {
            Log.i(tag, "Operation is not added to queue due to shutdown");
            return;
        }

        List ownDependencyCollection;
        List otherDependencyList;
        Executor queueExecutor;
        switch (operationType){
            case Write: {
                ownDependencyCollection = writeLatches;
                otherDependencyList = otherLatches;
                queueExecutor = writeExecutor;
                break;
            }
            case Read: {
                ownDependencyCollection = otherLatches;
                otherDependencyList = writeLatches;
                queueExecutor = readExecutor;
                break;
            }
            case Persistence: {
                ownDependencyCollection = otherLatches;
                otherDependencyList = writeLatches;
                queueExecutor = persistenceExecutor;
                break;
            }
            default: {
                ownDependencyCollection = new ArrayList();
                otherDependencyList = new ArrayList();
                queueExecutor = null;
                break;
            }
        }

        // The snapshot is taken before pruning; a finished latch left in it is harmless, as await
        // on a zero count returns at once.
        List dependencyList = new ArrayList(ownDependencyCollection);

        // Finished latches are dropped from both lists, so they don't grow with every operation.
        for (List latches : Arrays.asList(writeLatches, this.otherLatches)) {
            ListIterator iter = latches.listIterator();

            while (iter.hasNext()) {
                if(((CountDownLatch)iter.next()).getCount() == 0)
                    iter.remove();
            }
        }

        // E.g. a write's latch goes into otherLatches, so the next read waits for it but the next
        // write does not.
        otherDependencyList.add(doneLatch);

        queueExecutor.execute(new QueuedOperation(this, dependencyList, task, operationType, doneLatch));
        }

        if(synchronous) {
            try {
                doneLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
    }

    private static Executor createExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Provides the data that read and write operations work on
     */
    public abstract D readData();

    /**
     * Performs actual persistence, called through the queue
     */
    public abstract void persistData();

    void enqueueWrite(boolean synchronous, final StoreCallback<D> writeCallback) {
        final long sequence = writeCounter.incrementAndGet();
        Log.v("GroupModel", "Operation queue (" + name + ") registered write (" + sequence + ")");
        enqueue(synchronous, OperationType.Write, new WriteTask(this, sequence, writeCallback));
    }

    void enqueuePersistence(boolean synchronous) {
        final int sequence = persistenceCounter.incrementAndGet();
        Log.v("GroupModel", "Operation queue (" + name + ") registered persistence (" + sequence + ")");
        enqueue(synchronous, OperationType.Persistence, new PersistenceTask(this, sequence));
    }

    void enqueueRead(boolean synchronous, final ReadCallback<D> readCallback) {
        final long sequence = readCounter.incrementAndGet();
        Log.v("GroupModel", "Operation queue (" + name + ") registered read (" + sequence + ")");
        enqueue(synchronous, OperationType.Read, new ReadTask(this, sequence, readCallback));
    }

    /**
     * Holding the lock keeps enqueue from queuing persistence after the executor stops; the
     * callback runs after the persistence runs already queued, then the thread ends.
     */
    synchronized void shutdown(ShutdownCallback shutdownCallback) {
        shutdownFlag.set(true);
        if(shutdownCallback != null) {
            persistenceExecutor.execute(new ShutdownTask(this, shutdownCallback));
        }
        persistenceExecutor.shutdown();
    }

    interface ShutdownCallback {
        void onShutdown();
    }

}
