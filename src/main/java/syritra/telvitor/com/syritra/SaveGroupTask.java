package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.Chain;

class SaveGroupTask implements Runnable {
    final SaveGroupInfoTask owner;
    final Chain.BlockingStep.Callback<Void> callback;
    final String text;

    SaveGroupTask(SaveGroupInfoTask owner, Chain.BlockingStep.Callback<Void> callback, String text) {
        this.owner = owner;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void run() {
        GroupInfo info = ModelUtilities.getGroup(this.owner.groupInfo);
        if (info == null) {
            this.callback.onComplete(null, ModelException.internal("No group info found" + (this.owner.groupInfo == null ? " (group == null)" : "")));
        }
        else {
            info.setWallpaperId(this.text);
            this.owner.groupInfo.saveObject(info, new SaveErrorHandler(this));
        }
    }
}
