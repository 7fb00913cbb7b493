/*
 * Runs on the handler's thread: stores the wallpaper id on the group's info object and saves it
 * through the group.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.Chain;

class SaveGroupTask implements Runnable {
    final SaveGroupInfoTask owner;
    final Chain.BlockingStep.Callback<Void> callback;
    final String wallpaperId;

    SaveGroupTask(SaveGroupInfoTask owner, Chain.BlockingStep.Callback<Void> callback, String wallpaperId) {
        this.owner = owner;
        this.callback = callback;
        this.wallpaperId = wallpaperId;
    }

    @Override
    public void run() {
        GroupInfo info = ModelUtilities.getGroupInfo(this.owner.group);
        if (info == null) {
            // The message notes when the group itself is null, to tell that case from a group
            // without info.
            this.callback.onComplete(null, ModelException.internal("No group info found" + (this.owner.group == null ? " (group == null)" : "")));
        }
        else {
            info.setWallpaperId(this.wallpaperId);
            // Save errors reach the chain callback through SaveErrorHandler.
            this.owner.group.saveObject(info, new SaveErrorHandler(this));
        }
    }
}
