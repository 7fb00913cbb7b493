/*
 * Handles the completion of a group-creation request, whether a result arrives or the 5000 timeout
 * runs out first. Once the cancel token is cancelled the handler does nothing, and a timeout
 * cancels the token itself, so later calls are dropped. A timeout and a returned model error both
 * become a ModelException, which hides the activity's waiting indicator and shows a mapped error.
 * On success, group creation is recorded in analytics and the activity finishes.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import common.android.base.util.TimeoutCallback;
import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ModelException;

import java.util.List;

class CreateGroupTimeoutRequest extends TimeoutCallback<CreateGroupResult> {

    final CreateGroupActivity activity;
    final CancelToken cancelToken;
    final boolean hasAccount;
    final List persons;

    CreateGroupTimeoutRequest(CreateGroupActivity activity, CancelToken cancelToken,
                              boolean hasAccount, List persons) {
        this.activity = activity;
        this.cancelToken = cancelToken;
        this.hasAccount = hasAccount;
        this.persons = persons;
    }

    @Override
    public void onResult(boolean timeOut, CreateGroupResult result) {
        // Stops here once the token is cancelled, including a cancel made by an earlier timeout in
        // this method.
        if (cancelToken.isCancelled()) return;

        if (timeOut) {
            cancelToken.cancel();
        }

        try {
            if (timeOut) {
                Log.w("CreateGroupActivity", "Request to create group timed out");
                // With an account the timeout is reported as a network failure; without one it is
                // treated as an internal error.
                if (hasAccount) {
                    throw ModelException.networkFailure();
                } else {
                    throw ModelException.internal("Unexpected time out");
                }
            } else if (result.error != null) {
                throw result.error;
            } else {
                // Only success reaches here; the person count reported is persons.size().
                Analytics.trackGroupCreated(activity.groupInfo.currency, persons.size(), activity.groupInfo.hasAccount);
                activity.finish();
            }
        } catch (ModelException e) {
            activity.hideWaiting();
            activity.showError(ExceptionMapper.toAppException(e));
        }
    }

    @Override
    public long getTimeout() {
        return 5000;
    }
}
