/*
 * Tracks which entries of a fixed name list pay, by index, with one primary payer and an amount
 * for each other payer. Indices sit in insertion order in a LinkedHashSet, the primary has no
 * amount entry, and ensurePrimary promotes the earliest remaining index once the primary is gone.
 * load converts names into indices, and getAmounts turns the indices back into names.
 */
package syritra.telvitor.com.syritra;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class PayersStore
{
    private List<String> payers;
    private LinkedHashSet<Integer> payerIndices = new LinkedHashSet<>();
    private Integer primaryIndex = null;
    @SuppressLint("UseSparseArrays") private Map<Integer, Double> amounts = new HashMap<>();

    PayersStore(List<String> payers)
    {
        this.payers = payers;
    }

    private void ensurePrimary()
    {
        // Runs only if the primary is unset or was removed and some payer is left. Example: with
        // indices {2,5} and 2 removed, 5 becomes primary and loses its amount.
        if (!(primaryIndex != null && payerIndices.contains(primaryIndex)) && payerIndices.size() > 0)
        {
            primaryIndex = payerIndices.iterator().next();
            amounts.remove(primaryIndex);
        }
    }

    void load(String primary, Map<String, Double> secondaries)
    {
        primaryIndex = null;
        payerIndices.clear();
        amounts.clear();
        if (primary != null)
        {
            if (payers.contains(primary))
            {
                // indexOf gives the first match, so duplicate names all map to the first index.
                int index = payers.indexOf(primary);
                primaryIndex = index;
                payerIndices.add(index);
            }
            else
            {
                Log.w("PayersStore", "Unknown primary payer received");
            }
        }
        // load never calls ensurePrimary, so with a null primary no index is primary until the
        // next change.
        if (secondaries != null)
        {
            for (Map.Entry<String, Double> entry : secondaries.entrySet())
            {
                if (payers.contains(entry.getKey()))
                {
                    int index = payers.indexOf(entry.getKey());
                    payerIndices.add(index);
                    amounts.put(index, entry.getValue());
                }
                else
                {
                    Log.w("PayersStore", "Unknown secondary payer received");
                }
            }
        }
    }

    boolean isPayer(int index)
    {
        return payerIndices.contains(index);
    }

    int payerCount()
    {
        return payerIndices.size();
    }

    private void putAmount(int index, double amount)
    {
        amounts.put(index, amount);
        // Removing and then re-adding moves the index to the end of the order, making it the last
        // candidate for promotion.
        payerIndices.remove(index);
        payerIndices.add(index);
        // Giving the primary an amount demotes it. Example: with order {5,2} and primary 2,
        // setAmount(2, x) makes 5 primary; if 2 is alone, it is promoted again and the amount is
        // dropped.
        if (primaryIndex != null && index == primaryIndex)
        {
            primaryIndex = null;
        }
        ensurePrimary();
    }

    void includeWithoutAmount(int index)
    {
        putAmount(index, 0.0);
    }

    Map<String, Double> getAmounts()
    {
        Map<String, Double> secondaries = null;
        for (int index : payerIndices)
        {
            double amount = getAmount(index);
            // Skips non-payers, the primary and zero amounts; returns null rather than an empty
            // map when nothing is left.
            if (amount == -1.0 || amount == -2.0 || amount == 0)
            {
                continue;
            }
            String payer = payers.get(index);
            if (secondaries == null)
            {
                secondaries = new HashMap<>();
            }
            secondaries.put(payer, amount);
        }
        return secondaries;
    }

    void setIncluded(int index, boolean included)
    {
        if (included)
        {
            payerIndices.add(index);
            // Unlike putAmount, this keeps an existing payer's position in the order and just
            // resets its amount to zero.
            amounts.put(index, 0.0);
        }
        else
        {
            payerIndices.remove(index);
            amounts.remove(index);
        }
        ensurePrimary();
    }

    void setAmount(int index, double amount)
    {
        putAmount(index, amount);
    }

    // -1 marks a non-payer, -2 the primary payer.
    double getAmount(int index)
    {
        if (!isPayer(index))
        {
            return -1.0;
        }
        if (primaryIndex != null && primaryIndex == index)
        {
            return -2.0;
        }
        return amounts.get(index);
    }

    String getPrimaryPayer()
    {
        if (primaryIndex != null && payerIndices.contains(primaryIndex))
        {
            return payers.get(primaryIndex);
        }
        return null;
    }
}
