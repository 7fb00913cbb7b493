package syritra.telvitor.com.syritra;

import app.util.Action;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class SuccessCallback implements ErrorCallback {

    final ProgressOwner owner;
    final Action.Completion callback;

    SuccessCallback(ProgressOwner owner, Action.Completion callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onComplete(ModelException e) {
        // Any non-null error becomes false; the error itself and owner are not used.
        callback.onFinished(e == null);
    }
}
