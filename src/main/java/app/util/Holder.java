/*
 * Its public field can be reassigned by anyone holding the reference.
 */
package app.util;

/**
 * A mutable box for one value.
 */
public class Holder<T> {
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
