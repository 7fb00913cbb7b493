/*
 * Adapts the group lookup's result callback to a generic callback. Each result's group and
 * exception are wrapped, together with the loader, in a PendingError, which is passed to the
 * wrapped callback.
 */
package syritra.telvitor.com.syritra;

import lib.shared.common.util.Callback;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class ForwardingErrorCallback implements ResultCallback<Group> {
    final Callback callback;
    final AsyncModelLoader owner;

    ForwardingErrorCallback(AsyncModelLoader asyncModelLoader, Callback callback) {
        this.owner = asyncModelLoader;
        this.callback = callback;
    }

    @Override
    public void onResult(Group group, ModelException ex) {
        PendingError err = new PendingError(owner, group, ex);
        callback.call(err);
    }
}
