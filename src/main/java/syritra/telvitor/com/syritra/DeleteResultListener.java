/*
 * Forwards the result of deleting an editing context's object to each of that context's listeners,
 * mapping a model error through ExceptionMapper first.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class DeleteResultListener implements ErrorCallback {
    @Override
    public void onError(ModelException exception) {
        // A null exception means the operation succeeded. Listeners are still called, with a null
        // error.
        if (exception == null) {
            for (EditingListener listener : context.listeners) {
                listener.showDeleteResult(null);
            }
        } else {
            for (EditingListener listener : context.listeners) {
                listener.showDeleteResult(ExceptionMapper.toAppException(exception));
            }
        }
    }

    DeleteResultListener(EditingContext parent) {
        this.context = parent;
    }

    /**
     * Context whose listeners receive showDeleteResult; set once by the constructor.
     */
    final EditingContext context;
}
