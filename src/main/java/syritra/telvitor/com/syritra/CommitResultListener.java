/*
 * Turns a model error from saving into the app's own exception type through ExceptionMapper and
 * hands it to the editing context, which passes it on to its listeners.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

/**
 * Reports the outcome of saving an editing context's object to every listener as an error. A null
 * error means the object was saved.
 */
class CommitResultListener implements ErrorCallback {

    final EditingContext context;

    CommitResultListener(EditingContext context) {
        this.context = context;
    }

    @Override
    public void onError(ModelException exception) {
        context.notifyError(exception != null ? ExceptionMapper.toAppException(exception) : null);
    }
}
