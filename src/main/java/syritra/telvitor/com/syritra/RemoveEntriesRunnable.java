/*
 * Removes the given ids from the fragment's recently updated set, then marks the view dirty and
 * refreshes the list even if none were present.
 */
package syritra.telvitor.com.syritra;

import java.util.Set;

class RemoveEntriesRunnable implements Runnable {
    final BaseEntriesFragment fragment;
    final Set entries;

    RemoveEntriesRunnable(BaseEntriesFragment baseEntriesFragment, Set set) {
        this.fragment = baseEntriesFragment;
        this.entries = set;
    }

    @Override
    public void run() {
        this.fragment.recentlyUpdatedIds.removeAll(this.entries);
        this.fragment.viewDirty = true;
        this.fragment.refreshRecycler();
    }
}
