/*
 * Forwards a failed group-info save to the waiting chain callback as a null result with the error.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class SaveErrorHandler implements ErrorCallback {
    final SaveGroupTask saveTask;

    SaveErrorHandler(SaveGroupTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onError(ModelException e) {
        this.saveTask.callback.onComplete(null, e);
    }
}
