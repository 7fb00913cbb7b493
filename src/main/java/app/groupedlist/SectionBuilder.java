package app.groupedlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A section factory that builds a list section and adds it to the grouped list.
 *
 */
class SectionBuilder implements SectionFactory {

    final GroupedListFragment fragment;

    SectionBuilder(GroupedListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call collects the rows, wraps them in a new section and appends it to the fragment's
     * sections. Sections therefore show in the order they are built.
     */
    @Override
    public GroupedListSection build(Visitable source) {
        List<ListRow> rows = new ArrayList<ListRow>();
        ItemCollector collector = new ItemCollector(this, rows);
        source.accept(collector);
        GroupedListSection section = new GroupedListSection(rows);
        fragment.sections.add(section);
        return section;
    }

}
