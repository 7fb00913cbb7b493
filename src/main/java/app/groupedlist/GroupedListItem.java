/*
 * Base for list entries, holding an enabled flag that starts true.
 */
package app.groupedlist;

public abstract class GroupedListItem {
	private boolean enabled = true;
	public boolean getEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
