/*
 * Decides, from the cancel token and from which of summary and error is set, whether the activity
 * is left alone, shown an error, or given content.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.CancelToken;

/**
 * Receives a generated summary on the main thread. The summary of a load that was cancelled in
 * the meantime is disposed of unseen; otherwise it is shown, or its error is.
 */
class SummaryLoadCallback implements SummaryActivity.SummaryCallback {

    final SummaryActivity activity;
    final CancelToken task;

    SummaryLoadCallback(SummaryActivity activity, CancelToken task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onDone(SummaryActivity.SummaryContent summary, AppException error) {
        // Checked first: a cancelled load never touches the activity, and its summary is released
        // here because nothing else receives it.
        if (task.isCancelled()) {
            if (summary != null) summary.dispose();
            return;
        }

        // A null summary with a null error only hides the waiting view.
        if (summary == null) {
            activity.hideWaiting();
            if (error != null) activity.showError(error);
            return;
        }

        // ModelResultHandler hides the waiting view once the content has been rendered.
        activity.showContent(summary, new ModelResultHandler(this));
    }
}
