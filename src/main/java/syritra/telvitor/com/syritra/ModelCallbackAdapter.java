package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

// Reports to the callback whether the operation finished without an error.
class ModelCallbackAdapter implements ErrorCallback {

    final AppJob owner;
    final g.a.a.c.d_2.a_2 callback;

    ModelCallbackAdapter(AppJob owner, g.a.a.c.d_2.a_2 l) {
        this.owner = owner;
        this.callback = l;
    }

    @Override
    public void onComplete(ModelException ex) {
        // A null exception means success, so the callback gets true; any exception gives false.
        callback.a(ex == null);
    }

}
