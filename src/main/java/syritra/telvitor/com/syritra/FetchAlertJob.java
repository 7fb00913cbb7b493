/*
 * Job that fetches the permanent alert. SyncSuccessCallback completes the job as successful when
 * the fetch reports no error.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import lib.shared.common.util.Job;

class FetchAlertJob extends Job {
    final App app;
    final Context context;

    FetchAlertJob(App app, String name, long time, Context context) {
        super(name, time);
        this.app = app;
        this.context = context;
    }

    @Override
    protected void perform(Job.Completion completion) {
        PermanentAlerts.fetchPermanentAlert(this.context, new SyncSuccessCallback(this, completion));
    }
}
