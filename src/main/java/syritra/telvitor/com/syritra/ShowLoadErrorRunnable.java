/*
 * Converts the stored ModelException with ExceptionMapper and shows the resulting AppException on
 * the owner's activity; whether the activity is resumed is checked when this runs, not when it is
 * created.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Shows a load or save error after a delay.
 */
class ShowLoadErrorRunnable implements Runnable {

    final RootLoadCallback owner;
    final ModelException error;

    ShowLoadErrorRunnable(RootLoadCallback owner, ModelException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        // The activity may have paused during the delay. The error is shown only while it is
        // resumed.
        if (owner.activity.resumed) {
            ExceptionMapper.toAppException(error).show(owner.activity);
        }
    }
}
