/*
 * Adapts the model's two-argument ResultCallback to a single-argument Callback: each join result
 * is wrapped with the activity in a JoinGroupResult and passed on unchanged, error included.
 */
package syritra.telvitor.com.syritra;

import lib.shared.common.util.Callback;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class JoinResultForwarder implements ResultCallback<Group> {
    final JoinGroupActivity activity;
    final Callback callback;

    JoinResultForwarder(JoinGroupActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(Group result, ModelException error) {
        this.callback.call(new JoinGroupResult(this.activity, result, error));
    }
}
