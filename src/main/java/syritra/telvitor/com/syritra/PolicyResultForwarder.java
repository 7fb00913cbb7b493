/*
 * Bridges the model's two-argument ResultCallback for the privacy-policy text to a
 * TimeoutCallback. It packs the activity, the text and any error into a PrivacyPolicyResult, so
 * the activity can be reached from the single callback argument.
 */
package syritra.telvitor.com.syritra;

import common.android.base.util.TimeoutCallback;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

/**
 * Handles nothing itself: the result and error are wrapped together and posted through the timeout
 * callback.
 */
class PolicyResultForwarder implements ResultCallback<String> {
    final PrivacyPolicyActivity activity;
    final TimeoutCallback callback;

    PolicyResultForwarder(PrivacyPolicyActivity activity, TimeoutCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(String result, ModelException error) {
        callback.call(new PrivacyPolicyResult(activity, result, error));
    }
}
