/*
 * Keeps a list of integers behind NumberSequence, rounding any Number passed in to the nearest
 * int.
 */
package syritra.telvitor.com.syritra;

import java.util.ArrayList;
import java.util.List;

class IntegerValueList
        implements NumberSequence {

    private List<Integer> values = new ArrayList<>();

    @Override
    public List<Integer> toList() {
        // Returns a copy, so callers cannot change the stored values through it.
        return new ArrayList<>(values);
    }

    @Override
    public void insertAt(int index) {
        // Inserts the value 1 at index and shifts later values up.
        values.add(index, 1);
    }

    @Override
    public void clearAt(int index) {
        // Replaces all contents with index ones; for example clearAt(3) gives [1, 1, 1].
        values.clear();
        for (int i = 0; i < index; i++) {
            values.add(1);
        }
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void removeAt(int index) {
        values.remove(index);
    }

    @Override
    public Integer getValue(int index) {
        return values.get(index);
    }

    @Override
    public void addAll(List<? extends Number> numbers) {
        values = new ArrayList<>();
        for (Number number : numbers) {
            // Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
            values.add((int)Math.round(number.doubleValue()));
        }
    }

    @Override
    public void setValue(int index, Number number) {
        // Replaces the value at index with the rounded number and leaves the size unchanged.
        values.remove(index);
        values.add(index, (int)Math.round(number.doubleValue()));
    }

}
