package syritra.telvitor.com.syritra;

import java.util.Set;

class ApplyResultRunnable implements Runnable {
    final BaseEntriesFragment fragment;
    final EntryNewsTracker listener;
    final Set entries;

    ApplyResultRunnable(BaseEntriesFragment baseEntriesFragment, EntryNewsTracker entryNewsListener, Set set) {
        this.fragment = baseEntriesFragment;
        this.listener = entryNewsListener;
        this.entries = set;
    }

    @Override
    public void run() {
        // Hands the entries to the news tracker's removeEntries; nothing else runs here.
        this.listener.removeEntries(this.entries);
    }
}
