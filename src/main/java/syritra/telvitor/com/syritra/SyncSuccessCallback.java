/*
 * Ends a FetchAlertJob: the completion reports success when the alert fetch returns a null error
 * and failure otherwise.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import lib.shared.common.util.Job;

class SyncSuccessCallback implements ErrorCallback {
    final FetchAlertJob job;
    final Job.Completion callback;

    SyncSuccessCallback(FetchAlertJob fetchAlertJob, Job.Completion completion) {
        this.job = fetchAlertJob;
        this.callback = completion;
    }

    @Override
    public void onError(ModelException e) {
        this.callback.done(e == null);
    }
}
