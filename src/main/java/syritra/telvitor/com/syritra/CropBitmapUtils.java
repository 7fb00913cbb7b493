/*
 * Turns a crop drawn on a rotated image into a bitmap. cropBitmap bounds the corner points, clips
 * that box and may trim it to a ratio, then decodes the image from its URI at a reduced size. It
 * then turns the pixels upright, maps the box onto them and cuts it out with any flips.
 * resizeBitmap can then shrink the result. Each failed step returns a BitmapSampled holding null.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;

import ui.toolkit.core.util.helpers.BitmapHelper;

/**
 * Crops an image by the corner points of the crop, and resizes the result.
 */
final class CropBitmapUtils {

    private CropBitmapUtils() {
    }

    /**
     * A cropped bitmap; null when the image could not be read.
     */
    static final class BitmapSampled {
        final Bitmap bitmap;

        BitmapSampled(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Crops the image at uri to the bounds of points, x/y pairs in pixels of the image turned by
     * degreesRotated, whose whole size is then orgWidth x orgHeight. With fixAspectRatio the bounds
     * shrink, centred, to aspectRatioX:aspectRatioY. The image is decoded only as large as a crop
     * of at least reqWidth x reqHeight needs (0 for full size).
     */
    static BitmapSampled cropBitmap(final Context context, final Uri uri, float[] points, int degreesRotated,
                                    int orgWidth, int orgHeight, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY,
                                    int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically) {
        // Grows a zero-size box at the first pair until it covers every pair, so points needs an
        // even length of at least two.
        RectF rect = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            rect.union(points[i], points[i + 1]);
        }
        // With no overlap with the image, intersect returns false and there is nothing to crop.
        if (!rect.intersect(0, 0, orgWidth, orgHeight)) {
            return new BitmapSampled(null);
        }
        // Trims the longer side evenly: a 400x300 box at 1:1 loses 50 on each side and becomes
        // 300x300.
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (rect.width() > rect.height() * ratio) {
                rect.inset((rect.width() - rect.height() * ratio) / 2, 0);
            } else {
                rect.inset(0, (rect.height() - rect.width() / ratio) / 2);
            }
        }

        // Decoding to a fraction of the whole size keeps the crop at least as large as requested.
        float scale = reqWidth > 0 && reqHeight > 0
                ? Math.min(1f, Math.max(reqWidth / rect.width(), reqHeight / rect.height())) : 1f;
        // Example: a 300x300 box with 150x150 requested gives scale 0.5, so a 1000x800 image is
        // requested at 500x400; scale never exceeds 1.
        int width = Math.round(orgWidth * scale);
        int height = Math.round(orgHeight * scale);
        // The stored image is not yet turned, so at 90 or 270 degrees the target width and height
        // swap.
        boolean sideways = degreesRotated % 180 != 0;
        Bitmap source = BitmapHelper.decode(sideways ? height : width, sideways ? width : height,
                new BitmapHelper.Decoder() {
                    @Override
                    public Bitmap decode(BitmapFactory.Options options) {
                        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                            return BitmapFactory.decodeStream(in, null, options);
                        } catch (IOException | RuntimeException e) {
                            Log.w("CropBitmapUtils", "Could not read " + uri, e);
                            return null;
                        }
                    }
                });
        if (source == null) {
            return new BitmapSampled(null);
        }

        Matrix rotation = new Matrix();
        rotation.postRotate(degreesRotated);
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
        // Maps full-size coordinates to decoded pixels: with a 500-wide decode of a 1000-wide
        // image, a left edge of 350 becomes 175.
        float factor = (float) upright.getWidth() / orgWidth;
        Rect crop = new Rect(Math.round(rect.left * factor), Math.round(rect.top * factor),
                Math.round(rect.right * factor), Math.round(rect.bottom * factor));
        // Rounding may push the box past the bitmap's edge; this clips it, and an empty result
        // again yields null.
        if (!crop.intersect(0, 0, upright.getWidth(), upright.getHeight())) {
            return new BitmapSampled(null);
        }

        Matrix flip = new Matrix();
        flip.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        return new BitmapSampled(Bitmap.createBitmap(upright, crop.left, crop.top, crop.width(), crop.height(), flip, true));
    }

    /**
     * With RESIZE_INSIDE, scales the bitmap down, keeping its ratio, until it fits inside
     * reqWidth x reqHeight; a smaller bitmap, a null one and the other options leave it as it is.
     */
    static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0
                || options != CropImageView.RequestSizeOptions.RESIZE_INSIDE) {
            return bitmap;
        }
        // The larger overflow decides: 4000x3000 into 1000x1000 gives max(4, 3) = 4 and a 1000x750
        // result.
        float scale = Math.max((float) bitmap.getWidth() / reqWidth, (float) bitmap.getHeight() / reqHeight);
        if (scale <= 1) {
            return bitmap;
        }
        // Each side stays at least one pixel when a very thin bitmap would round to zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() / scale)),
                Math.max(1, Math.round(bitmap.getHeight() / scale)), true);
    }
}
