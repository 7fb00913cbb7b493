/*
 * Tests Chain, which starts from a value given to of, passes it through the then-steps in order
 * and hands the final value or the first error to execute's callback on the main looper.
 * runMainUntil here is also what GroupStorageTest uses to wait for such callbacks.
 */
package com.telvitor.groupmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChainTest {

    /** Runs the main looper until done is set: chains deliver their results there. */
    static void runMainUntil(AtomicBoolean done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; the loop ends early once the callback has set
        // done.
        for (int i = 0; i < 1000 && !done.get(); i++) {
            // Idling runs whatever was posted to the main looper; the sleep gives background
            // threads time to post first.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callback was not called", done.get());
    }

    @Test
    public void runsStepsInOrderAndDeliversTheResultOnTheMainThread() throws Exception {
        List<String> order = new ArrayList<>();
        AtomicReference<Integer> result = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        AtomicBoolean done = new AtomicBoolean();

        // Traced: 2 + 1 = 3 in the plain step, then 3 * 10 = 30 computed on a new thread and
        // passed on through callback.onComplete, so execute has to wait for that call.
        Chain.of(2)
                .then(x -> { order.add("add"); return x + 1; })
                .then(new Chain.BlockingStep<Integer, Integer>() {
                    @Override
                    public void applyAsync(Integer x, Callback<Integer> callback) {
                        new Thread(() -> { order.add("times"); callback.onComplete(x * 10, null); }).start();
                    }
                })
                .execute((value, error) -> {
                    assertNull(error);
                    result.set(value);
                    onMain.set(Looper.myLooper() == Looper.getMainLooper());
                    done.set(true);
                });
        runMainUntil(done);

        assertEquals(Integer.valueOf(30), result.get());
        assertEquals(Arrays.asList("add", "times"), order);
        assertTrue(onMain.get());
    }

    @Test
    public void firstErrorStopsTheChainAndIsDelivered() throws Exception {
        ModelException failure = ModelException.invalidCode();
        AtomicBoolean laterStepRan = new AtomicBoolean();
        AtomicReference<ModelException> delivered = new AtomicReference<>();
        // Starts as "unset" so that the null asserted below shows the callback delivered a null
        // value rather than never writing one.
        AtomicReference<Object> value = new AtomicReference<>("unset");
        AtomicBoolean done = new AtomicBoolean();

        Chain.of(1)
                .then(x -> { throw failure; })
                .then(x -> { laterStepRan.set(true); return x; })
                .execute((result, error) -> { value.set(result); delivered.set(error); done.set(true); });
        runMainUntil(done);

        // The exact exception thrown inside the step arrives, not a wrapper around it.
        assertSame(failure, delivered.get());
        assertNull(value.get());
        assertFalse(laterStepRan.get());
    }
}
