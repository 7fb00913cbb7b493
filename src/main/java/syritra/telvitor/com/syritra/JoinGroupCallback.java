/*
 * Handles the outcome of a join-group request, using a timeout read from an integer resource. A
 * timeout cancels the token and becomes a network-failure ModelException, and an error in the
 * result is rethrown. Both paths meet in one catch block, which clears the loading state and shows
 * the mapped error. On success the join is logged and the activity finishes.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import common.android.base.util.TimeoutCallback;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ModelException;

class JoinGroupCallback extends TimeoutCallback<JoinGroupResult> {
    final JoinGroupActivity activity;
    final CancelToken token;

    JoinGroupCallback(JoinGroupActivity activity, CancelToken token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onResult(boolean timedOut, JoinGroupResult result) {
        // Cancel pending operation
        if (timedOut) token.cancel();

        try {
            if (timedOut) {
                Log.w("JoinGroupActivity", "Request to join group timed out");
                Analytics.logJoinTimeout();
                // Throwing here sends a timeout through the same catch block as request errors, so
                // it gets the same loading reset and error display.
                throw ModelException.networkFailure();
            } else if (result.error != null) {
                // Rethrow exception
                throw result.error;
            } else {
                Analytics.logGroupJoined(result.group, false);
                activity.finish();
            }
        } catch (ModelException error) {
            // Log invalid code
            if (error.getKind() == ModelException.ErrorKind.InvalidCode)
                Analytics.logInvalidCode();

            activity.setLoading(false);
            activity.showError(ExceptionMapper.toAppException(error));
        }
    }

    @Override
    public long getTimeout() {
        return activity.getResources().getInteger(R.integer.timeout_join_group);
    }
}
