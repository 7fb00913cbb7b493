/*
 * Checks NoArgConstructorInstantiator: it builds instances through the no-arg constructor, and
 * failures come out as ObjenesisException.
 */
package org.objenesis.instantiator.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;

import org.junit.Test;
import org.objenesis.ObjenesisException;
import org.objenesis.instantiator.ObjectInstantiator;

public class ConstructorInstantiatorTest {

    /**
     * Its constructor always throws, so newInstance has an exception to wrap.
     */
    public static class Failing {
        public Failing() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void instantiatesAndWrapsFailures() {
        ObjectInstantiator<ArrayList> list = new NoArgConstructorInstantiator<>(ArrayList.class);
        assertEquals(ArrayList.class, list.newInstance().getClass());

        ObjectInstantiator<Failing> failing = new NoArgConstructorInstantiator<>(Failing.class);
        assertThrows(ObjenesisException.class, failing::newInstance);
        // Integer has no no-arg constructor, so the failure comes already when the instantiator is
        // built, before any newInstance call.
        assertThrows(ObjenesisException.class, () -> new NoArgConstructorInstantiator<>(Integer.class));
    }
}
