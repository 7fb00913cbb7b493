package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class ModelErrorListener implements ErrorCallback {
    final RemoveWallpaperConfirmCallback owner;

    ModelErrorListener(RemoveWallpaperConfirmCallback callback) {
        owner = callback;
    }

    @Override
    public void onError(ModelException e) {
        if (e != null) {
            // Only failures are reported; success is silent. The error goes to the owner of this
            // RemoveWallpaperConfirmCallback's DeleteWallpaperAction.
            owner.owner.owner.showError(ExceptionMapper.toAppException(e));
        }
    }
}
