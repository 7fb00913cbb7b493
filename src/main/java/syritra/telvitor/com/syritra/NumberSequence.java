/*
 * An index-addressed sequence of numbers with insert, clear, remove and bulk add, which can be
 * turned back into a List.
 */
package syritra.telvitor.com.syritra;

import java.util.List;

interface NumberSequence {

    void addAll(List<? extends Number> numbers);

    void clearAt(int index);

    Number getValue(int index);

    void insertAt(int index);

    void removeAt(int index);

    void setValue(int index, Number value);

    int size();

    List<? extends Number> toList();
}
