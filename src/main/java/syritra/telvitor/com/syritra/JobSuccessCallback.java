/*
 * Bridges the model's error callback to a FetchConfigJob completion. The completion reports
 * success when the error is null and failure otherwise.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import lib.shared.common.util.Job;

class JobSuccessCallback implements ErrorCallback {
    final FetchConfigJob job;
    final Job.Completion callback;

    JobSuccessCallback(FetchConfigJob fetchConfigJob, Job.Completion completion) {
        this.job = fetchConfigJob;
        this.callback = completion;
    }

    @Override
    public void onError(ModelException e) {
        this.callback.done(e == null);
    }
}
