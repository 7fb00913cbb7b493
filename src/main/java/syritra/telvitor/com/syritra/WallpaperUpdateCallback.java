package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

/**
 * Runs after the GroupInfo save for every outcome.
 */
class WallpaperUpdateCallback
        implements ErrorCallback {

    final WallpaperService  service;
    final Group        group;
    final ErrorCallback callback;

    WallpaperUpdateCallback(WallpaperService service, Group group, ErrorCallback callback) {
        this.service = service;
        this.group = group;
        this.callback = callback;
    }

    @Override
    public void onError(ModelException ex) {
        // Deletes the group's "wallpaper" file once the save succeeded, then passes ex on to the
        // caller unchanged.
        if (ex == null) {
            group.getFileHub().delete("wallpaper", new WallpaperDeleteCallback(this));
        }
        callback.onError(ex);
    }
}
