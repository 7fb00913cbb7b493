/*
 * Passes the model's error, null on success, unchanged to a generic Callback. GroupRefreshListener
 * uses it to route a refresh's sync result into its timeout request.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import lib.shared.common.util.Callback;

class ModelErrorForwarder implements ErrorCallback {
    final GroupRefreshListener refresher;
    final Callback callback;

    ModelErrorForwarder(GroupRefreshListener groupRefreshListener, Callback callback) {
        this.refresher = groupRefreshListener;
        this.callback = callback;
    }

    @Override
    public void onError(ModelException e) {
        this.callback.call(e);
    }
}
