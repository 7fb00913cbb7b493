package syritra.telvitor.com.syritra;

import app.async.Completion;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class JoinGroupCallback2 implements ResultCallback<Group> {
    final JoinGroupActivity activity;
    final Completion callback;

    JoinGroupCallback2(JoinGroupActivity activity, Completion callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(Group result, ModelException error) {
        this.callback.complete(new JoinGroupFailure(this.activity, result, error));
    }
}
