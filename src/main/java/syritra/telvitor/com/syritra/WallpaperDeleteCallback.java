/*
 * Error callback for a wallpaper file deletion. When an error is given it logs a warning with the
 * exception; a null error logs nothing, and the failure is not passed on.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class WallpaperDeleteCallback implements ErrorCallback {

    final WallpaperUpdateCallback owner;

    WallpaperDeleteCallback(WallpaperUpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(ModelException error) {
        if (error != null) {
            Log.w("WallpaperService", "Could not delete wallpaper file", error);
        }
    }
}
