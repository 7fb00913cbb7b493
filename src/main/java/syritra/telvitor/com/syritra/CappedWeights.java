/*
 * Keeps a list of weights meant to sum to 1, each normally held at or above MIN_WEIGHT, in mutable
 * Holder objects. setValue pins one weight and records its index in fixedIndices. It then rescales
 * the unpinned weights so the total stays 1, releasing the oldest pinned indices when they leave
 * too little room. insertAt, removeAt and clearAt rebuild the list and clear every pin, since list
 * positions shift. addAll stores numbers as given, without rescaling.
 */
package syritra.telvitor.com.syritra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.util.Holder;

class CappedWeights implements NumberSequence {
    /**
     * Floor for each weight: setValue raises smaller inputs to it, and isBelowTotal reserves this
     * much room for every unpinned weight.
     */
    private static double MIN_WEIGHT = 0.01;

    private List<Holder<Double>> weights = new ArrayList<>();
    /**
     * Indices set through setValue, in the order they were first added: a LinkedHashSet keeps an
     * index's original position when it is re-added, so removeOldestFixed releases the
     * earliest-pinned one.
     */
    private LinkedHashSet<Integer> fixedIndices = new LinkedHashSet<>();

    private void addFixed(int i) {
        this.fixedIndices.add(i);
    }

    private void clearFixed() {
        this.fixedIndices.clear();
    }

    /**
     * Unpins the earliest-added index so its weight joins the ones setValue rescales; does nothing
     * when no index is pinned.
     */
    private void removeOldestFixed() {
        if (this.fixedIndices.size() > 0) {
            this.fixedIndices.remove(this.fixedIndices.iterator().next());
        }
    }

    private double sumFixed() {
        return sumIn(this.fixedIndices);
    }

    private double sumFree() {
        return sumNotIn(this.fixedIndices);
    }

    private double sumNotIn(Set<Integer> set) {
        return sumMatching(false, set);
    }

    /**
     * Sums the weights whose membership in indices equals match: true sums the members, false sums
     * the rest. Entries in indices past the end of the list add nothing.
     */
    private double sumMatching(boolean match, Set<Integer> indices) {
        double totalMatching = 0;
        for (int i = 0; i < this.weights.size(); i++) {
            boolean fits = indices.contains(i) == match;
            if (fits) {
                totalMatching += this.weights.get(i).value.doubleValue();
            }
        }
        return totalMatching;
    }

    /**
     * Scales every weight so they sum to totalTarget, then lifts any weight under MIN_WEIGHT to
     * the floor and takes the same amount from the others. Example with target 1: weights 0.005,
     * 0.5 and 0.495 give a deficit of 0.005 and a factor of 0.99/0.995, ending at 0.01, 0.4975 and
     * 0.4925.
     */
    private void normalize(double totalTarget) {
        double total = 0;
        for (Holder<Double> weight : this.weights) {
            total += weight.value.doubleValue();
        }
        for (Holder<Double> weight : this.weights) {
            weight.value = weight.value.doubleValue() * (totalTarget / total);
        }
        // now we might have some weights that are lower than MIN_WEIGHT
        // add up the total deficit and subtract it proportionally from the others
        // this might create more rows that are out of bounds, so keep checking
        double weightBelowMin;
        // Repeats because shrinking the larger weights can push another one under the floor; the
        // loop ends only on a pass that finds no deficit.
        while (true) {
            weightBelowMin = 0;
            double freeSum = 0;
            for (Holder<Double> weight : this.weights) {
                double value = weight.value.doubleValue();
                if (value < MIN_WEIGHT) {
                    weightBelowMin += MIN_WEIGHT - weight.value.doubleValue();
                } else {
                    freeSum += weight.value.doubleValue();
                }
            }
            if (weightBelowMin > 0) {
                double factor = (freeSum - weightBelowMin) / freeSum;
                for (Holder<Double> weight : this.weights) {
                    double value = weight.value.doubleValue();
                    if (value > MIN_WEIGHT) {
                        weight.value = weight.value.doubleValue() * factor;
                    } else {
                        weight.value = MIN_WEIGHT;
                    }
                }
            }
            if (weightBelowMin <= 0) {
                break;
            }
        }
    }

    /**
     * True when the pinned total leaves less than MIN_WEIGHT for each unpinned weight, or when
     * every weight is pinned and they sum to less than 1, leaving nothing free to take up the
     * rest. Example: with 5 weights and 2 pinned summing to 0.98, 1 - 0.98 = 0.02 is below 0.03.
     */
    private boolean isBelowTotal(double total) {
        double minTotal = MIN_WEIGHT * (double) (this.weights.size() - this.fixedIndices.size());
        return (1 - total) < minTotal || (this.fixedIndices.size() == this.weights.size() && total < 1);
    }

    private double sumIn(Set<Integer> set) {
        return sumMatching(true, set);
    }

    // NumberSequence implementation
    @Override
    public int size() {
        return this.weights.size();
    }

    @Override
    public Double getValue(int index) {
        return this.weights.get(index).value;
    }

    @Override
    public void setValue(int index, Number number) {
        Double newWeight = number.doubleValue();
        Holder<Double> entry = this.weights.get(index);
        entry.value = newWeight;
        // The index is pinned before the clamp and the fit checks below, so it counts in sumFixed.
        addFixed(index);
        entry.value = Math.max(MIN_WEIGHT, entry.value.doubleValue());
        double fixedWeight = sumFixed();
        // Handles a value that leaves under MIN_WEIGHT for each other weight. Example: with 4
        // weights and 0.98, 1 - 0.98 = 0.02 is below 0.03, so this entry becomes 0.97 and the
        // other three become 0.01 each.
        if (1 - entry.value.doubleValue() < (MIN_WEIGHT * (double) (this.weights.size() - 1))) {
            entry.value = 1 - (MIN_WEIGHT * (double) (this.weights.size() - 1));
            // The index was pinned just above, so after the clear it is the only pinned index.
            boolean wasFixed = this.fixedIndices.contains(index);
            clearFixed();
            if (wasFixed) {
                addFixed(index);
            }
            for (int j = 0; j < this.weights.size(); j++) {
                if (j != index) {
                    this.weights.get(j).value = MIN_WEIGHT;
                }
            }
        } else {
            // Unpins the oldest indices until the unpinned weights fit. This can unpin the edited
            // index itself if it is the oldest.
            while (isBelowTotal(fixedWeight)) {
                removeOldestFixed();
                fixedWeight = sumFixed();
            }
            double freeWeight = sumFree();
            // Scales the unpinned weights to fill what the pinned ones leave. Example: four
            // weights of 0.25 with index 0 set to 0.4 give a factor of 0.6 / 0.75 = 0.8, so the
            // others become 0.2 each.
            double factor = (1 - fixedWeight) / freeWeight;
            for (int j = 0; j < this.weights.size(); j++) {
                if (!this.fixedIndices.contains(j)) {
                    this.weights.get(j).value = this.weights.get(j).value.doubleValue() * factor;
                }
            }
            // A working copy: weights clamped to the floor join the pinned ones for the rescale
            // below, but fixedIndices does not remember them as user-set.
            Set<Integer> dummySet = new HashSet<>(this.fixedIndices);
            boolean extraCollected = false;
            for (int j = 0; j < this.weights.size(); j++) {
                if (this.weights.get(j).value.doubleValue() < MIN_WEIGHT) {
                    this.weights.get(j).value = MIN_WEIGHT;
                    dummySet.add(j);
                    extraCollected = true;
                }
            }
            // Clamping added weight, so the remaining weights shrink to bring the total back to 1.
            if (extraCollected) {
                double actFixedWeight = sumIn(dummySet);
                double actFreeWeight = sumNotIn(dummySet);
                double freeFactor = (1 - actFixedWeight) / actFreeWeight;
                for (int j = 0; j < this.weights.size(); j++) {
                    if (!dummySet.contains(j)) {
                        this.weights.get(j).value = this.weights.get(j).value.doubleValue() * freeFactor;
                    }
                }
            }
        }
    }

    @Override
    public void addAll(List<? extends Number> list) {
        // A non-null list replaces the weights as given, without normalizing; null empties them.
        clearFixed();
        this.weights.clear();
        if (list != null) {
            for (Number number : list) {
                this.weights.add(new Holder<>(number.doubleValue()));
            }
        }
    }

    @Override
    public List<Double> toList() {
        List<Double> doubleList = new ArrayList<>(this.weights.size());
        for (Holder<Double> weight : this.weights) {
            doubleList.add(weight.value);
        }
        return doubleList;
    }

    /**
     * The new weight gets an equal share, 1/(n+1). The existing weights are scaled to 1 minus that
     * share before the insert, so the new one is not scaled. Example: 3 weights become 0.75 in
     * total and the new one is 0.25. On an empty list the new weight is 1.
     */
    @Override
    public void insertAt(int index) {
        clearFixed();
        double weight = 1.0/ (double) (this.weights.size() + 1);
        normalize(1 - weight);
        this.weights.add(index, new Holder<>(weight));
    }

    /**
     * Replaces everything with count equal weights, for example 4 weights of 0.25 each. A count of
     * 0 leaves the list empty.
     */
    @Override
    public void clearAt(int count) {
        this.weights.clear();
        clearFixed();
        double weight = 1.0 / (double) count;
        for (int i = 0; i < count; i++) {
            this.weights.add(new Holder<>(weight));
        }
    }

    @Override
    public void removeAt(int index) {
        // Removing shifts later indices, so all pins are cleared and the remaining weights are
        // scaled back to a total of 1.
        this.weights.remove(index);
        clearFixed();
        normalize(1);
    }
}
