package syritra.telvitor.com.syritra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes the amounts for each person.
 */
public class PersonAmountCalculator extends ChartGrouping<String> {

    // the list of persons
    private final List<Person> persons;

    // whether amounts of persons missing from the list are attributed to them as well
    private final boolean splitEvenly;

    // the IDs of all known persons
    private final Set<String> personIds;

    PersonAmountCalculator(List<Person> persons, boolean splitEvenly) {
        // The list is copied, so later changes by the caller do not affect labels. Persons without
        // a global ID are never keys.
        this.persons = new ArrayList<>(persons);
        this.splitEvenly = splitEvenly;
        this.personIds = new HashSet<>();
        for (Person person : persons) {
            String id = person.getGlobalId();
            if (id != null) {
                this.personIds.add(id);
            }
        }
    }

    @Override
    public String labelOf(String personId) {
        return ModelUtilities.getPersonName(personId, this.persons);
    }

    @Override
    public double amountOf(ExpenseEntry.ExpenseItem item, ExpenseEntry entry,
                           ChartGrouping.AmountConsumer<String> amountConsumer) {
        double itemAmount = item.getAmount();
        // A portion scales the item amount: 0.25 of a 40.00 item gives 10.00.
        Map<String, Number> portions = item.getPortions().getPortions();
        if (portions.size() == 0) {
            // With no portions, the whole item amount is returned as unattributed.
            return itemAmount;
        }

        double nonPerson = 0.0;

        for (Map.Entry<String, Number> ae : portions.entrySet()) {
            String personId = ae.getKey();
            double amount = ae.getValue().doubleValue() * itemAmount;
            // With splitEvenly, unknown IDs still get their share and may reach the consumer
            // without appearing in keys().
            if (this.splitEvenly || this.personIds.contains(personId)) {
                // add the amount to the person that is known
                amountConsumer.accept(personId, amount);
            } else {
                // add the amount to the person that is unknown in this context
                nonPerson += amount;
            }
        }
        // The returned amount is the share not given to any listed person.
        return nonPerson;
    }

    @Override
    public int compare(String personId1, double total1, String personId2, double total2) {
        String name1 = labelOf(personId1);
        String name2 = labelOf(personId2);
        // Orders by display name only and ignores the totals. Equal names compare as equal.
        return name1.compareTo(name2);
    }

    @Override
    public List<String> keys() {
        // A copy of a HashSet, so the key order is unspecified.
        return new ArrayList<>(this.personIds);
    }
}
