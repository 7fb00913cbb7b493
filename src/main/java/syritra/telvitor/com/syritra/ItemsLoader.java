/*
 * Feeds one checkable row per member of the owning ExpenditureFilterFragment to a row visitor,
 * ticking the members included in the fragment's current person filter.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class ItemsLoader implements Visitable {
    final ExpenditureFilterFragment owner;

    ItemsLoader(ExpenditureFilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(RowVisitor visitor) {
        for (Person person : owner.members) {
            ExpenditureFilterFragment.PersonRow item = owner.new PersonRow(person);
            // Each row is also added to owner.personRows, so the owner holds a reference to every
            // row handed to the visitor.
            owner.personRows.add(item);

            // Checked if no filter is set or the person is part of it
            boolean checked = owner.filteredPersonIds == null
                    || owner.filteredPersonIds.contains(person.getGlobalId());

            item.setChecked(checked);
            visitor.visit(item);
        }
    }
}
