/*
 * Passes a privacy-policy fetch result to a String ResultCallback, with a timeout of 5000 from
 * getTimeout. On timeout it reports null text and a network-failure error; otherwise it hands on
 * the result's text and error.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

class TimedCallback extends common.android.base.util.TimeoutCallback<PrivacyPolicyResult>
{
    final PrivacyPolicyActivity activity;
    final com.telvitor.groupmodel.ResultCallback<String> callback;

    TimedCallback(PrivacyPolicyActivity owner, com.telvitor.groupmodel.ResultCallback<String> callback)
    {
        activity = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean timedOut, PrivacyPolicyResult result)
    {
        if (timedOut)
        {
            this.callback.onResult(null, ModelException.networkFailure());
        }
        else
        {
            // Reads result only on the non-timeout path, where a result is expected.
            this.callback.onResult(result.text, result.error);
        }
    }

    @Override
    public long getTimeout()
    {
        return 5000L;
    }
}
