/*
 * Popup-menu handler for one person entry in the add-persons list. Rename opens a text dialog, and
 * delete removes the entry from the fragment's persons list, then refreshes both the adapter and
 * the fragment's lists.
 */
package syritra.telvitor.com.syritra;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PersonMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final AddPersonsFragment.PersonListAdapter adapter;
    final AddPersonsFragment.PersonEntry entry;
    final int position;

    PersonMenuItemClickListener(AddPersonsFragment.PersonListAdapter adapter, AddPersonsFragment.PersonEntry entry, int position) {
        this.adapter = adapter;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_change_person_name) {
            // The rename dialog starts with the current name. The result is handled by
            // RenamePersonCallback.
            Dialogs.showEditTextDialog(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.button_rename_person), entry.name, new RenamePersonCallback(this));
        } else if (item.getItemId() == R.id.action_delete_person) {
            // Removes by the entry object, not by the stored position.
            adapter.fragment.persons.remove(entry);

            adapter.notifyDataSetChanged();

            adapter.fragment.refreshLists();
        }

        // Every click is reported as handled, including item ids that match neither action.
        return true;
    }
}
