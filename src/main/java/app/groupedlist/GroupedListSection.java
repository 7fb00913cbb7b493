/*
 * Groups rows into one section: setRows points each row back to this section, then keeps a
 * read-only view of the caller's list rather than a copy.
 */
package app.groupedlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupedListSection extends GroupedListItem {

	public GroupedListSection(List<ListRow> rows) {
        setRows(rows);
    }

    private List<ListRow> rows = new ArrayList<>();
    public void setRows(List<? extends ListRow> rows) {
        for (ListRow row : rows) {
            row.setSection(GroupedListSection.this);
        }
        this.rows = Collections.unmodifiableList(rows);
    }
    public List<ListRow> getRows() { return rows; }

}
