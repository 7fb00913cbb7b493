/*
 * Completes an entries refresh or gives up after the 7000 timeout. The refresh spinner is always
 * stopped, a timeout is reported as a network failure, and any error is shown through the
 * listener.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import common.android.base.util.TimeoutCallback;
import com.telvitor.groupmodel.ModelException;

class EntriesRefreshTimeoutRequest extends TimeoutCallback<ModelException> {

    final GroupRefreshListener listener;

    EntriesRefreshTimeoutRequest(GroupRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean timedOut, ModelException result) {
        // Stopped first so the spinner ends on success, on error and on timeout alike.
        listener.fragment.refreshLayout.setRefreshing(false);

        if (timedOut) {
            Log.i("EntriesFragment", "Request to refresh entries timed out");
            result = ModelException.networkFailure();
        }

        // A null result without a timeout means success, and nothing is shown.
        if (result != null) {
            listener.showError(ExceptionMapper.toAppException(result));
        }
    }

    @Override
    public long getTimeout() {
        return 7000;
    }
}
