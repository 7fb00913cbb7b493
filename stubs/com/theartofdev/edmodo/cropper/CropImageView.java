package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image cropper's CropImageView (the library isn't served here). A View that
 * loads the image from a Uri on a background thread, turned upright by its EXIF orientation, shows
 * it scaled to fit, and keeps a crop rectangle centred in the image: the largest of the set aspect
 * ratio while the ratio is fixed, else the whole image. A drag moves the rectangle within the
 * image and is reported to the overlay-moved listener. Every rectangle is in pixels of the upright
 * image, that is of the source image rotated by getRotatedDegrees().
 */
public class CropImageView extends View {

    /**
     * Only two of the cropper's request size options; it also has SAMPLING, RESIZE_FIT and
     * RESIZE_EXACT.
     */
    public enum RequestSizeOptions {
        NONE,
        RESIZE_INSIDE
    }

    public interface OnSetCropOverlayMovedListener {
        void onCropOverlayMoved(Rect rect);
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private Uri imageUri;
    private int rotatedDegrees;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSetCropOverlayMovedListener overlayMovedListener;
    private OnSetImageUriCompleteListener imageUriCompleteListener;
    private float lastTouchX;
    private float lastTouchY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    /**
     * Leaves fixedAspectRatio as it was; the cropper's setAspectRatio also turns the fixed ratio
     * on.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public void setOnSetCropOverlayMovedListener(OnSetCropOverlayMovedListener listener) {
        this.overlayMovedListener = listener;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.imageUriCompleteListener = listener;
    }

    /**
     * Loads on a new thread; the image and the listener's call follow on the main thread. A failed
     * load keeps the previous image and hands the error to the listener.
     */
    public void setImageUriAsync(final Uri uri) {
        // An earlier load still running is not cancelled, so whichever finishes last is shown; the
        // cropper cancels the previous load.
        final Context context = getContext().getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                int degrees = 0;
                Exception error = null;
                try {
                    degrees = readRotation(context, uri);
                    loaded = decodeUpright(context, uri, degrees);
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Bitmap image = loaded;
                final int imageDegrees = degrees;
                final Exception loadError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(uri, image, imageDegrees, loadError);
                    }
                });
            }
        }).start();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    /**
     * Null until an image is loaded.
     */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Null until an image is loaded.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    private void onImageLoaded(Uri uri, Bitmap image, int degrees, Exception error) {
        if (error == null) {
            bitmap = image;
            imageUri = uri;
            rotatedDegrees = degrees;
            resetCropRect();
        }
        if (imageUriCompleteListener != null) {
            imageUriCompleteListener.onSetImageUriComplete(this, uri, error);
        }
    }

    private static int readRotation(Context context, Uri uri) throws IOException {
        InputStream in = open(context, uri);
        try {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } finally {
            in.close();
        }
    }

    private static Bitmap decodeUpright(Context context, Uri uri, int degrees) throws IOException {
        InputStream in = open(context, uri);
        Bitmap decoded;
        try {
            // Decodes at full size; the cropper samples large images down before showing them.
            decoded = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Not an image: " + uri);
        }
        if (degrees == 0) {
            return decoded;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float ratio = fixedAspectRatio ? (float) aspectRatioX / aspectRatioY : width / height;
        float cropWidth = Math.min(width, height * ratio);
        float cropHeight = cropWidth / ratio;
        cropRect.set((width - cropWidth) / 2, (height - cropHeight) / 2,
                (width + cropWidth) / 2, (height + cropHeight) / 2);
        invalidate();
    }

    /**
     * View pixels per image pixel, with the image scaled to fit and centred.
     */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        RectF crop = new RectF(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);
        canvas.drawRect(crop, outlinePaint);
    }

    /**
     * A drag only moves the rectangle; the cropper also lets the user resize it from its edges and
     * corners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            float dx = clamp((event.getX() - lastTouchX) / scale, -cropRect.left, bitmap.getWidth() - cropRect.right);
            float dy = clamp((event.getY() - lastTouchY) / scale, -cropRect.top, bitmap.getHeight() - cropRect.bottom);
            if (dx != 0 || dy != 0) {
                cropRect.offset(dx, dy);
                invalidate();
                if (overlayMovedListener != null) {
                    overlayMovedListener.onCropOverlayMoved(getCropRect());
                }
            }
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
