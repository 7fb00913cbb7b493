/*
 * A single-method listener that hands one value to a consumer.
 */
package lib.shared.common.util;

/**
 * Receives one value.
 */
public interface Callback<T> {
    void call(T value);
}
