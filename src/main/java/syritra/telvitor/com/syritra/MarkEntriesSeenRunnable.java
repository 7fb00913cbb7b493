/*
 * Deferred task from BaseEntriesFragment that removes a set of entries from an EntryNewsTracker
 * when it runs; the tracker's remaining entry ids are what the group badges count.
 */
package syritra.telvitor.com.syritra;

import java.util.Set;

class MarkEntriesSeenRunnable implements Runnable {
    final BaseEntriesFragment fragment;
    final EntryNewsTracker tracker;
    final Set entries;

    MarkEntriesSeenRunnable(BaseEntriesFragment fragment, EntryNewsTracker tracker, Set entries) {
        this.fragment = fragment;
        this.tracker = tracker;
        this.entries = entries;
    }

    @Override
    public void run() {
        // Hands the entries to the news tracker's removeEntries; nothing else runs here.
        this.tracker.removeEntries(this.entries);
    }
}
