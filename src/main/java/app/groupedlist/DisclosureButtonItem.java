/*
 * Disclosure button row whose label is a string resource read through the fragment; a click calls
 * the fragment's static hook to expand the pending items.
 */
package app.groupedlist;

/**
 * The button that reveals the disclosure items.
 *
 */
class DisclosureButtonItem extends ButtonItem {

    final GroupedListFragment fragment;

    DisclosureButtonItem(GroupedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getLabel() {
        return fragment.getString(R.string.button_disclosure);
    }

    @Override
    public void onClicked() {
        GroupedListFragment.onDisclosureClicked(fragment);
    }

}
