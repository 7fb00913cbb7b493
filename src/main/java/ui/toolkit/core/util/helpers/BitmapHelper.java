/*
 * Runs the caller's Decoder twice, first for the bounds and then for the pixels, so the decoder
 * must be able to read the same image again.
 */
package ui.toolkit.core.util.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps sampled down to the size they are shown at.
 */
public final class BitmapHelper {

    /**
     * Decodes one image with the given options.
     */
    public interface Decoder {
        Bitmap decode(BitmapFactory.Options options);
    }

    private BitmapHelper() {
    }

    /**
     * Reads the image's bounds first, then decodes it with the largest power-of-two sample size
     * that keeps it at least width × height.
     */
    public static Bitmap decode(int width, int height, Decoder decoder) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.decode(options);
        int sampleSize = 1;
        // Example: a 4000 by 3000 image aimed at 1000 by 700 reaches a sample size of 4, because
        // 4000 / 8 = 500 is below 1000; the bitmap then comes out at about 1000 by 750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decoder.decode(options);
    }
}
