package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

import common.android.base.util.TimeoutCallback;

/**
 * Adapts a model ErrorCallback to a TimeoutCallback by passing the exception, which may be null,
 * to call().
 */
class ErrorForwarder implements com.telvitor.groupmodel.ErrorCallback {

    final CurrencyFragment owner;

    final TimeoutCallback callback;

    ErrorForwarder(CurrencyFragment owner, TimeoutCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onError(ModelException e) {
        this.callback.call(e);
    }
}
