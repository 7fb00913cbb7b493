/*
 * Orders people by name with case-sensitive String.compareTo, placing null names before all
 * others.
 */
package syritra.telvitor.com.syritra;

import java.util.Comparator;

final class PersonNameComparator
        implements Comparator<Person> {

    @Override
    public int compare(Person l, Person r) {
        String lName = l.getName();
        String rName = r.getName();
        if (lName == null && rName == null) {
            return 0;
        }
        if (lName == null) {
            return -1;
        }
        if (rName == null) {
            return 1;
        }
        return lName.compareTo(rName);
    }
}
