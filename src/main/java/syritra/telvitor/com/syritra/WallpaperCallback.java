/*
 * Passes a loaded wallpaper bitmap to the overview fragment together with the key it was requested
 * for. On error it only logs, and setWallpaper is not called.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Bitmap;
import android.util.Log;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class WallpaperCallback implements ResultCallback<Bitmap> {

    final OverviewFragment owner;
    final String key;

    WallpaperCallback(OverviewFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(Bitmap bitmap, ModelException error) {
        if (error == null) {
            owner.setWallpaper(key, bitmap);
        } else {
            Log.i("OverviewFragment", "Could not retrieve wallpaper", error);
        }
    }
}
