/*
 * Passes a wallpaper bitmap result on to the caller's callback unless the request was cancelled. A
 * result with neither a bitmap nor an error becomes an internal error.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Bitmap;
import android.util.Log;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class WallpaperResultCallback implements ResultCallback<Bitmap> {
  final CancelToken cancellable;
  final ResultCallback callback;
  final WallpaperService wallpaper;

  WallpaperResultCallback(
      WallpaperService wallpaper, CancelToken cancellable, ResultCallback callback) {
    this.wallpaper = wallpaper;
    this.cancellable = cancellable;
    this.callback = callback;
  }

  @Override
  public void onResult(final Bitmap bitmap, final ModelException error) {
    // Ignore results of cancelled requests
    if (cancellable.isCancelled()) {
      return;
    }
    Log.v("WallpaperService", "Handled wallpaper result asynchronously");
    ModelException e;
    // Example: (null, null) becomes (null, "Could not decode bitmap"), so the caller always gets a
    // bitmap or an error.
    if (error == null && bitmap == null) {
      e = ModelException.internal("Could not decode bitmap");
    } else {
      e = error;
    }
    callback.onResult(bitmap, e);
  }
}
