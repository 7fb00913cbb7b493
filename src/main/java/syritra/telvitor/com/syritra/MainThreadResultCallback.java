/*
 * Forwards a summary result or exception to the main thread by posting a SummaryResultRunnable on
 * the main looper, so onDone can be called from a worker thread.
 */
package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;

class MainThreadResultCallback implements SummaryActivity.SummaryCallback {
	final SummaryTask task;

	MainThreadResultCallback(SummaryTask task) {
		this.task = task;
	}

	@Override
	public void onDone(SummaryActivity.SummaryContent result, AppException exception) {
		new Handler(Looper.getMainLooper()).post(new SummaryResultRunnable(this, result, exception));
	}
}
