package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Gives the request 5 seconds. On timeout the callback gets null text and a network failure;
 * otherwise it gets the result's text and error as received.
 */
class TimedCallback extends lib.ui.kit.util.TimeoutHandler<TextResult>
{
    final PrivacyPolicyActivity activity;
    final com.telvitor.groupmodel.TextCallback callback;

    TimedCallback(PrivacyPolicyActivity owner, com.telvitor.groupmodel.TextCallback callback)
    {
        activity = owner;
        this.callback = callback;
    }

    @Override
    protected void onFinished(boolean timedOut, TextResult result)
    {
        if (timedOut)
        {
            this.callback.onResult(null, ModelException.networkFailure());
        }
        else
        {
            this.callback.onResult(result.text, result.error);
        }
    }

    @Override
    protected long getTimeoutMillis()
    {
        return 5000L;
    }
}
