/*
 * Keeps running totals of doubles per id; subtract adds the negated amount.
 */
package syritra.telvitor.com.syritra;

import java.util.HashMap;
import java.util.Map;

/**
 * Running sum of amounts per id. An id that was never added to reads as 0.
 */
class AmountAccumulator {

    private final Map<String, Double> amounts = new HashMap<>();

    void add(String id, double amount) {
        // Example: add("a", 5) then subtract("a", 2) stores 3.0; the sum is read through get, so a
        // missing id starts from 0.
        amounts.put(id, get(id) + amount);
    }

    void subtract(String id, double amount) {
        add(id, -amount);
    }

    double get(String id) {
        Double amount = amounts.get(id);
        return amount != null ? amount : 0.0;
    }

    /**
     * A copy of the sums, one entry per id that was added to or subtracted from.
     */
    Map<String, Double> toMap() {
        // Returns a new map, so later changes to the accumulator do not show in the returned map.
        return new HashMap<>(amounts);
    }
}
