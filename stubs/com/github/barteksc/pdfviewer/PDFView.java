package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer's PDFView: the real one renders through native pdfium, which can't
 * load on the JVM. It reads the page count and each page's size from the PDF bytes (following the
 * catalog's page tree; objects packed in compressed object streams are not read), reports them
 * through the render listener, reports bytes it can't read through the error listener, and draws
 * each page as a plain white outlined sheet, the pages stacked top to bottom at the set spacing and
 * scaled to the view's width. Listeners are called on the main thread after load() returns.
 */
public class PDFView extends View {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGES_REFERENCE = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern TYPE = Pattern.compile("/Type\\s*/(Pages|Page)\\b");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final String NUMBER = "\\s*(-?[\\d.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    private final Paint sheetPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    /**
     * Width and height in PDF points of each page, in page order.
     */
    private List<float[]> pageSizes = new ArrayList<>();
    private int spacing;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sheetPaint.setColor(Color.WHITE);
        outlinePaint.setColor(Color.GRAY);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    /**
     * Nothing here scrolls or zooms; the PDF viewer lets the user drag and pinch the pages.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widest = 0;
        for (float[] size : pageSizes) {
            widest = Math.max(widest, size[0]);
        }
        float scale = getWidth() / widest;
        float top = 0;
        for (float[] size : pageSizes) {
            float left = (getWidth() - size[0] * scale) / 2;
            float bottom = top + size[1] * scale;
            canvas.drawRect(left, top, left + size[0] * scale, bottom, sheetPaint);
            canvas.drawRect(left, top, left + size[0] * scale, bottom, outlinePaint);
            top = bottom + spacing;
        }
    }

    /**
     * The pages of the PDF in bytes, each as {width, height} in points.
     */
    private static List<float[]> readPageSizes(byte[] bytes) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("Not a PDF: no %PDF- header");
        }
        // Object number to dictionary text; a later definition (an incremental update) wins.
        Map<Integer, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(text);
        int from = 0;
        while (from < text.length() && object.find(from)) {
            int end = text.indexOf("endobj", object.end());
            if (end < 0) {
                throw new IOException("Object " + object.group(1) + " has no endobj");
            }
            int stream = text.indexOf("stream", object.end());
            objects.put(Integer.valueOf(object.group(1)),
                    text.substring(object.end(), stream >= 0 && stream < end ? stream : end));
            from = end;
        }
        Matcher root = ROOT.matcher(text);
        String catalog = null;
        while (root.find()) {
            catalog = objects.get(Integer.valueOf(root.group(1)));
        }
        Matcher pagesReference = PAGES_REFERENCE.matcher(catalog == null ? "" : catalog);
        if (!pagesReference.find()) {
            throw new IOException("No catalog with a page tree");
        }
        List<float[]> pages = new ArrayList<>();
        addPages(objects, Integer.valueOf(pagesReference.group(1)), null, pages, 0);
        if (pages.isEmpty()) {
            throw new IOException("The PDF has no pages");
        }
        return pages;
    }

    /**
     * Adds the pages under the page tree node number, in order; mediaBox is the size the node
     * inherits.
     */
    private static void addPages(Map<Integer, String> objects, int number, float[] mediaBox,
                                 List<float[]> pages, int depth) throws IOException {
        String node = objects.get(number);
        Matcher type = TYPE.matcher(node == null ? "" : node);
        if (!type.find() || depth > 64) {
            throw new IOException("Broken page tree at object " + number);
        }
        Matcher box = MEDIA_BOX.matcher(node);
        if (box.find()) {
            try {
                mediaBox = new float[]{
                        Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                        Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
            } catch (NumberFormatException e) {
                throw new IOException("Bad MediaBox in object " + number, e);
            }
        }
        if (type.group(1).equals("Page")) {
            if (mediaBox == null) {
                throw new IOException("Page object " + number + " has no MediaBox");
            }
            pages.add(mediaBox);
            return;
        }
        Matcher kids = KIDS.matcher(node);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                addPages(objects, Integer.parseInt(kid.group(1)), mediaBox, pages, depth + 1);
            }
        }
    }

    public class Configurator {
        private final byte[] bytes;
        private int spacing;
        private OnRenderListener onRenderListener;
        private OnErrorListener onErrorListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Space in pixels between pages.
         */
        public Configurator spacing(int spacing) {
            // Kept as pixels; the PDF viewer converts its spacing from dp.
            this.spacing = spacing;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Shows the document, or on unreadable bytes keeps the view empty and reports the error.
         */
        public void load() {
            List<float[]> sizes = new ArrayList<>();
            IOException error = null;
            try {
                sizes = readPageSizes(bytes == null ? new byte[0] : bytes);
            } catch (IOException e) {
                error = e;
            }
            pageSizes = sizes;
            PDFView.this.spacing = spacing;
            invalidate();
            final List<float[]> pages = sizes;
            final IOException loadError = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (loadError != null) {
                        if (onErrorListener != null) {
                            onErrorListener.onError(loadError);
                        }
                    } else if (onRenderListener != null) {
                        onRenderListener.onInitiallyRendered(pages.size(), pages.get(0)[0], pages.get(0)[1]);
                    }
                }
            });
        }
    }
}
