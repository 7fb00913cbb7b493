/*
 * A result callback that shows a model error on the given activity and does nothing on success.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class ShowErrorCallback implements ResultCallback<Void> {
    final BillingManager model;
    final Activity activity;

    ShowErrorCallback(BillingManager model, Activity activity) {
        this.model = model;
        this.activity = activity;
    }

    @Override
    public void onResult(Void result, ModelException exception) {
        if (exception != null) {
            // ExceptionMapper converts the model exception into the app's displayable
            // AppException.
            ExceptionMapper.toAppException(exception).show(activity);
        }
    }
}
