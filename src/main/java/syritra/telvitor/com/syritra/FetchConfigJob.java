/*
 * Job that fetches the code configuration using the application context, completing successfully
 * when JobSuccessCallback receives no error.
 */
package syritra.telvitor.com.syritra;

import lib.shared.common.util.Job;

class FetchConfigJob extends Job {
    final App app;

    FetchConfigJob(App app, String name, long time) {
        super(name, time);
        this.app = app;
    }

    @Override
    protected void perform(Job.Completion completion) {
        CodeConfig.fetchConfig(this.app.getApplicationContext(), new JobSuccessCallback(this, completion));
    }
}
