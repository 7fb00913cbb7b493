package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

// Reports to the callback whether the operation finished without an error.
class ModelCallbackAdapter implements ErrorCallback {

    final AppJob owner;
    final lib.shared.common.util.Job.Completion callback;

    ModelCallbackAdapter(AppJob owner, lib.shared.common.util.Job.Completion l) {
        this.owner = owner;
        this.callback = l;
    }

    @Override
    public void onError(ModelException ex) {
        // A null exception means success, so the callback gets true; any exception gives false.
        callback.done(ex == null);
    }

}
