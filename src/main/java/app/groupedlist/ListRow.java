/*
 * Base for rows. Each row takes the next value of a shared static counter as its id when
 * constructed, so the first row gets 0 and the next 1. GroupedListSection.setRows sets the row's
 * section link.
 */
package app.groupedlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListRow extends GroupedListItem {

	private static int nextId;

	private int id = nextId++;

	private GroupedListSection section = null;
	void setSection(GroupedListSection section) { this.section = section; }

	public final int getId() { return id; }

	public final GroupedListSection getSection() { return section; }

	public abstract View createView(Context context, ViewGroup parent);
	public abstract void bind();

}
