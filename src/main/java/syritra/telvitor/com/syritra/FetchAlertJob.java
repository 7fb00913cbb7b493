package syritra.telvitor.com.syritra;

import android.content.Context;

import lib.shared.common.util.Job;

class FetchAlertJob extends Job {
    final App app;
    final Context context;

    FetchAlertJob(App app2, String name, long time, Context context2) {
        super(name, time);
        this.app = app2;
        this.context = context2;
    }

    @Override
    protected void perform(Job.Completion completion) {
        PermanentAlerts.fetchPermanentAlert(this.context, new SyncSuccessCallback(this, completion));
    }
}
