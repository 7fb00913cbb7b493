/*
 * A chain step that turns a Bitmap into JPEG bytes. It first checks the shared cancel token
 * through the wallpaper service, so a canceled chain is noticed before any encoding starts.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Bitmap;
import android.util.Log;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

import java.io.ByteArrayOutputStream;

class BitmapCompressor implements Chain.Step<byte[], Bitmap> {

    final WallpaperService saver;
    final CancelToken cancelToken;

    BitmapCompressor(WallpaperService saver, CancelToken cancelToken) {
        this.saver = saver;
        this.cancelToken = cancelToken;
    }

    @Override
    public byte[] apply(Bitmap bmp) throws ModelException {
        // Checked before compressing so cancellation is seen ahead of the costly encoding step.
        saver.checkCanceled(cancelToken);

        Log.v("WallpaperService", "Compressing bitmap");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Quality 80 on the 0 to 100 JPEG scale. The whole encoded image is held in memory and
        // returned as one array.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);

        return stream.toByteArray();
    }
}
