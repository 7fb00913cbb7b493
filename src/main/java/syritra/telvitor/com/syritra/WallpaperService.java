package syritra.telvitor.com.syritra;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.FileHub;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ProgressResultCallback;
import com.telvitor.groupmodel.ResultCallback;

/**
 * Loads, uploads and removes the group wallpaper, stored in the group's file hub under
 * "wallpaper".
 */
public class WallpaperService {

    /**
     * Loads wallpaper bitmap async.
     * @param group             group to load wallpaper from.
     * @param id                unique global id under which the image was saved
     * @param reqWidth          Desired width of the result.
     * @param reqHeight         Desired height of the result.
     * @param readTimeoutMS     Milliseconds to wait for a synchronous result. 0 or less means
     *                          no waiting
     * @param resultCallback    the callback to invoke once the bitmap has been fetched
     *                          or when an error occurred.
     */
    public void loadWallpaper(Group group, String id, int reqWidth, int reqHeight, int readTimeoutMS,
                               ResultCallback<Bitmap> resultCallback) {
        CancelToken token = new CancelToken();
        FileHub.PendingLoad<Bitmap> cached = group.getFileHub().load("wallpaper", id,
                new BitmapDecodeCallback(this, reqWidth, reqHeight),
                new WallpaperResultCallback(this, token, resultCallback));
        // Waits up to readTimeoutMS for a result that is already available. When one arrives, the
        // token shared with the asynchronous callback is cancelled and the result is delivered
        // here directly.
        if (readTimeoutMS > 0) {
            Bitmap r = cached.resolve(readTimeoutMS);
            if (r != null) {
                token.cancel();
                Log.v("WallpaperService", "Handled wallpaper result synchronously");
                resultCallback.onResult(r, null);
            }
        }
    }

    /**
     * Starts uploading the specified image as the group wallpaper.
     * @param group             group to save wallpaper for
     * @param image             the image
     * @param progressUpdate    called periodically while uploading
     * @return  a CancelToken to cancel the operation
     */
    public CancelToken uploadWallpaper(Group group, Bitmap image, ProgressResultCallback<Boolean> progressUpdate) {
        // The handler runs delayed work on the main thread. Progress starts at 5 so the caller
        // sees activity at once.
        final Handler handler = new Handler(Looper.getMainLooper());
        progressUpdate.onProgress(5);

        final boolean hasCode = group.hasCode();
        final CancelToken cancelToken = new CancelToken();
        final CancelToken uploadToken = new CancelToken();

        // Only groups with a code schedule UploadTimeoutRunnable, 8000 ms after the upload starts.
        if (hasCode) {
            handler.postDelayed(new UploadTimeoutRunnable(this, cancelToken, uploadToken, progressUpdate),
                    8000);
        }

        // Steps run in order: compress the bitmap, save the file, save GroupInfo. Each step gets
        // cancelToken, which is the token returned to the caller.
        Chain c = Chain.of(image);
        c.then(new BitmapCompressor(this, cancelToken));
        c.then(new WallpaperUploadStep(this, cancelToken, hasCode, group, uploadToken, progressUpdate));
        c.then(new SaveGroupInfoTask(this, cancelToken, handler, group));
        c.execute(new OperationCallback(this, cancelToken, progressUpdate));

        return cancelToken;
    }

    /**
     * Clears the wallpaper id and saves GroupInfo. Without group info, the callback gets an
     * internal error and nothing is saved.
     */
    public void removeWallpaper(Group group, final ErrorCallback callback) {
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        if (info == null) {
            callback.onError(ModelException.internal("No group info supplied"));
            return;
        }
        info.setWallpaperId(null);
        group.saveObject(info, new WallpaperUpdateCallback(this, group, callback));
    }

    /**
     * Turns a cancelled token into a ModelException so a chain step can stop.
     */
    final void checkCanceled(CancelToken token)
            throws ModelException {
        if (token.isCancelled()) {
            Log.v("WallpaperService", "Invalid token detected. Operation was canceled");
            throw ModelException.generic("Operation was canceled");
        }
    }

}
