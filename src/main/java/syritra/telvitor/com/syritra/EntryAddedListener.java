/*
 * Reacts to new-entry counts from EntryNewsTracker: each new entry is tracked once in analytics,
 * and any positive count fires a single NEW_ENTRY feedback trigger when the app has lifecycle
 * callbacks.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;

class EntryAddedListener implements EntryNewsTracker.NewsListener {

    final App app;

    EntryAddedListener(App app) {
        this.app = app;
    }

    @Override
    public void onEntryCount(Group group, int numberOfNewEntries) {
        for (int i = 0; i < numberOfNewEntries; i++) {
            Analytics.trackNewEntry(group);
        }

        // For a count of 3 this sends three analytics events but only one trigger; a zero count
        // does nothing.
        if (numberOfNewEntries > 0 && app.lifecycleCallbacks != null) {
            app.lifecycleCallbacks.onFeedbackTrigger(FeedbackHelper.FeedbackTrigger.NEW_ENTRY);
        }
    }
}
