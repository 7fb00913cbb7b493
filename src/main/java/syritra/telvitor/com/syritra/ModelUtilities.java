/*
 * Static helpers over the group model: finding a group's info, people, currency, payment receiver,
 * and group by id, plus entry date ordering and range checks. Missing data falls back to localized
 * placeholder strings, null, or "EUR" rather than throwing.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ModelUtilities {

    public static GroupInfo getGroupInfo(Group group) {
        if (group == null) {
            return null;
        }
        // When a group holds several GroupInfo objects, the first one returned is used.
        List<GroupInfo> infos = group.getObjects(GroupInfo.class);
        if (infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }

    public static String getGroupName(Group group) {
        if (group == null) {
            return null;
        }
        GroupInfo info = getGroupInfo(group);
        if (info == null) {
            return App.getAppContext().getString(R.string.unnamed_group);
        }
        String name = info.getName();
        // Both a missing GroupInfo and a missing name give the localized "unnamed group" text.
        return name == null ? App.getAppContext().getString(R.string.unnamed_group) : name;
    }

    public static List<Person> getPersons(Group group) {
        List<Person> persons = group.getObjects(Person.class);
        // Sorts by name with PersonNameComparator, so people without a name come first.
        Collections.sort(persons, new PersonNameComparator());
        return persons;
    }

    public static String getCurrencyCode(Group group) {
        String code = null;
        List<ExpenseEntry> entries = group.getObjects(ExpenseEntry.class);
        if (entries != null && entries.size() > 0) {
            // The first entry's currency takes priority over the group's default currency.
            code = entries.get(0).getCurrencyCode();
        }
        if (code == null) {
            GroupInfo info = getGroupInfo(group);
            if (info != null) {
                code = info.getDefaultCurrencyCode();
            }
        }
        if (code == null) {
            Log.w("ModelUtilities", "Could not determine currency code for new entry. Using EUR");
            code = "EUR";
        }
        return code;
    }

    public static String getReceiverId(ExpenseEntry entry) {
        try {
            if (!entry.isPayment())
                throw new IllegalArgumentException("Not a payment");
            List<ExpenseEntry.ExpenseItem> items = entry.getItems();
            if (items.size() == 0)
                throw new IllegalArgumentException("No items");
            // The receiver is the one key in the first item's portions map; a map with two or more
            // keys is rejected as multiple receivers.
            Set<String> resultSet = items.get(0).getPortions().getPortions().keySet();
            if (resultSet.size() > 1)
                throw new IllegalArgumentException("Multiple receivers");
            return resultSet.iterator().next();
        } catch (IllegalArgumentException ex) {
            // Each IllegalArgumentException thrown above is logged and turned into a null result.
            Log.e("ModelUtilities", "Could not get receiver: " + ex.getMessage());
            return null;
        }
    }

    public static String getPersonName(String id, List<Person> persons) {
        if (id == null) {
            // A null id gives an empty string, while an unknown id gives the "unknown person" text
            // and a person without a name gives the "unnamed" text.
            return "";
        }
        Person person = findPerson(id, persons);
        if (person == null) {
            return App.getAppContext().getString(R.string.unknown_person);
        }
        String name = person.getName();
        return name == null ? App.getAppContext().getString(R.string.unnamed) : name;
    }

    public static String getInitials(String input) {
        if (input == null) {
            return null;
        }
        String trimmed = input;
        // Leading whitespace yields an empty first piece, which the length check skips.
        String[] components = trimmed.split("\\s+");
        String initials = "";
        for (String c : components) {
            if (c != null && c.length() > 0) {
                initials += c.substring(0, 1).toUpperCase();
            }
        }
        if (initials.length() > 3) {
            // Keeps at most three letters; for example "ann marie van dijk" gives "AMVD", cut to
            // "AMV".
            initials = initials.substring(0, 3);
        }
        return initials;
    }

    public static Person findPerson(String id, List<Person> persons) {
        if (id == null) {
            return null;
        }
        if (persons == null) {
            return null;
        }
        // Linear search by global id, returning the first match.
        for (Person p : persons) {
            if (p.getGlobalId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the entry's date, falling back to its creation date.
     * @param entry the entry to get the date from
     * @return      the estimated date
     */
    public static Date getEntryDate(ExpenseEntry entry) {
        Date entryDate = entry.getDate();
        if (entryDate != null) {
            return entryDate;
        }
        return entry.getCreatedGlobally();
    }

    public static Group findGroupById(String id) {
        if (id == null) {
            return null;
        }
        // Linear scan over every group known to GroupsCenter.
        for (Group g : GroupsCenter.getInstance().getGroups()) {
            if (g.getGroupId().equals(id)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Compares two entries by date, then by creation date.
     * @return  negative integer, 0 or positive integer if l
     * is before or equal or after r.
     */
    public static int compareEntries(ExpenseEntry l, ExpenseEntry r) {
        Date lDate = getEntryDate(l);
        Date rDate = getEntryDate(r);
        // An entry that has neither a date nor a creation date sorts before any entry that has
        // one.
        if (lDate == null && rDate == null) {
            return 0;
        }
        if (lDate == null) {
            return -1;
        }
        if (rDate == null) {
            return 1;
        }
        int dateCmp = lDate.compareTo(rDate);
        if (dateCmp == 0) {
            Date lCreated = l.getCreatedGlobally();
            Date rCreated = r.getCreatedGlobally();
            // Entries with the same date are ordered by when they were created.
            return lCreated.compareTo(rCreated);
        }
        return dateCmp;
    }

    public static boolean isInDateRange(ExpenseEntry entry, Date start, Date end) {
        Date date = getEntryDate(entry);
        if (date == null) {
            // An entry with no date matches only when the range has no bounds.
            return start == null && end == null;
        }
        if (start != null && date.before(start)) {
            return false;
        }
        // Both bounds are inclusive: a date equal to start or to end is in range.
        return end == null || !date.after(end);
    }


}
