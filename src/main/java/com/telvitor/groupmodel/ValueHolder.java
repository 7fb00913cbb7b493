/*
 * Mutable box through which a callback hands a value back to its creator.
 */
package com.telvitor.groupmodel;

class ValueHolder<V> {
    final Group model;
    V value;

    ValueHolder(Group model) {
        this.model = model;
        value = null;
    }
}
