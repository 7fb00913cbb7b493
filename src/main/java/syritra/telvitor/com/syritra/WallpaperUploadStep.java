/*
 * Runs as a blocking step of a Chain that turns a byte array into a String. applyAsync first lets
 * the saver stop it if cancelToken was cancelled. It then either starts a save in the group's file
 * hub, whose progress and result go through a ProgressForwarder built from this step and the
 * chain's callback, or throws a network failure. Every exception thrown here comes before the
 * callback is handed on.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ProgressResultCallback;

/**
 * Chain step that uploads the compressed wallpaper bytes and hands the resulting String to the
 * next step.
 */
class WallpaperUploadStep extends Chain.BlockingStep<String, byte[]> {

    final WallpaperService saver;
    final CancelToken cancelToken;
    /**
     * When false, the save is tried whatever the connection state, and ReachabilityChecker is
     * never consulted.
     */
    final boolean requireOnline;
    final Group group;
    final CancelToken uploadToken;
    final ProgressResultCallback callbackHandler;

    WallpaperUploadStep(WallpaperService saver, CancelToken cancelToken, boolean requireOnline, Group group, CancelToken uploadToken, ProgressResultCallback callbackHandler) {
        this.saver = saver;
        this.cancelToken = cancelToken;
        this.requireOnline = requireOnline;
        this.group = group;
        this.uploadToken = uploadToken;
        this.callbackHandler = callbackHandler;
    }

    /**
     * applyAsync never calls callback itself; only ProgressForwarder receives it, so the step's
     * result is whatever that forwarder passes on.
     */
    @Override
    public void applyAsync(byte[] data, Callback<String> callback) throws ModelException {
        // Stops here if the operation was canceled while the bitmap was being compressed.
        saver.checkCanceled(cancelToken);

        // When requireOnline is set and there is no connection, it fails at once with a network
        // error instead of trying to save.
        if (!requireOnline || ReachabilityChecker.isOnline()) {
            Log.v("WallpaperService", "Saving file");
            // Saved under the fixed name "wallpaper". Progress and the result are passed to the
            // chain callback through ProgressForwarder.
            group.getFileHub().save("wallpaper", data, new ProgressForwarder(this, callback));
        } else {
            throw ModelException.networkFailure();
        }
    }
}
