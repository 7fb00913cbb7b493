/*
 * Removes the given ids from the fragment's local pending set. The view is marked dirty and
 * refreshed only when removeAll reports that the set changed.
 */
package syritra.telvitor.com.syritra;

import java.util.Set;

class RemoveUnusedRunnable implements Runnable {
    final BaseEntriesFragment fragment;
    final Set entries;

    RemoveUnusedRunnable(BaseEntriesFragment baseEntriesFragment, Set set) {
        this.fragment = baseEntriesFragment;
        this.entries = set;
    }

    @Override
    public void run() {
        if (this.fragment.localPendingIds.removeAll(this.entries)) {
            this.fragment.viewDirty = true;
            this.fragment.refreshRecycler();
        }
    }
}
