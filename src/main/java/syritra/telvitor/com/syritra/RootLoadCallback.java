package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;

import com.telvitor.groupmodel.ModelException;

/**
 * Loader callback for RootActivity. It uses the join-group timeout from resources.
 */
class RootLoadCallback extends AsyncModelLoader {

    final RootActivity activity;

    RootLoadCallback(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getTimeout() {
        return activity.getResources().getInteger(R.integer.timeout_join_group);
    }

    @Override
    public void onLoadError(ModelException error) {
        // The waiting indicator is hidden before the null check, so it is cleared on success too.
        activity.hideWaiting();

        if (error == null) {
            return;
        }

        // The error is shown on the main thread after 600 ms. ShowLoadErrorRunnable skips it if
        // the activity is no longer resumed by then.
        new Handler(Looper.getMainLooper()).postDelayed(new ShowLoadErrorRunnable(this, error), 600);
    }
}
