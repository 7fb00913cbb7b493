/*
 * Records pages and their drawText calls in place of the native backend, then writes the PDF bytes
 * itself.
 */
package app.robolectric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for android.graphics.pdf.PdfDocument under Robolectric, which can't write one: it has no
 * native PDF backend, so the real startPage throws "document is closed!". A Robolectric shadow,
 * registered in src/test/resources/robolectric.properties. Its pages have the requested sizes, and
 * their canvas keeps the text drawn on it with drawText(String, x, y, Paint): position (following
 * translate, save and restore), alignment and size; lines, shapes and images are not kept.
 * writeTo writes a PDF 1.4 file with those pages and that text, set in Helvetica.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    @RealObject
    private PdfDocument realDocument;
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<List<Text>> pageTexts = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private TextCanvas currentCanvas;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        throwIfCurrentPageNotFinished();
        currentCanvas = new TextCanvas();
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, currentCanvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null || page != currentPage) {
            throw new IllegalStateException("not the current page");
        }
        pages.add(page.getInfo());
        pageTexts.add(currentCanvas.texts);
        currentPage = null;
        currentCanvas = null;
    }

    /**
     * The finished pages.
     */
    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        throwIfCurrentPageNotFinished();
        out.write(toPdf());
    }

    /**
     * Also closes the close guard that the real constructor opened, so no leak is logged.
     */
    @Implementation
    protected void close() {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(realDocument, "mCloseGuard"), "close");
        closed = true;
        currentPage = null;
        currentCanvas = null;
    }

    /**
     * The texts drawn on the finished page at index (0 for the first), in drawing order.
     */
    public List<String> getPageTexts(int index) {
        List<String> texts = new ArrayList<>();
        for (Text text : pageTexts.get(index)) {
            texts.add(text.text);
        }
        return texts;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    private void throwIfCurrentPageNotFinished() {
        if (currentPage != null) {
            throw new IllegalStateException("current page not finished!");
        }
    }

    /**
     * Objects: 1 catalog, 2 page tree, 3 font, then each page and its content stream.
     */
    private byte[] toPdf() throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i == 0 ? "" : " ").append(4 + 2 * i).append(" 0 R");
        }
        write(pdf, "%PDF-1.4\n");
        writeObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        writeObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        writeObject(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            PdfDocument.PageInfo info = pages.get(i);
            writeObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth()
                    + " " + info.getPageHeight() + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            byte[] content = content(pageTexts.get(i), info.getPageHeight());
            offsets.add(pdf.size());
            write(pdf, offsets.size() + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
            pdf.write(content);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void writeObject(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary)
            throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * PDF's y axis points up from the bottom of the page, the canvas's down from the top.
     */
    private static byte[] content(List<Text> texts, int pageHeight) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (Text text : texts) {
            write(content, String.format(Locale.ROOT, "BT /F1 %.2f Tf %.2f %.2f Td (",
                    text.size, text.x, pageHeight - text.y));
            // The text is encoded as windows-1252 for the standard Helvetica font, so characters
            // outside that set come out as '?'. The real PdfDocument renders the glyphs of the
            // Paint's typeface instead.
            for (byte b : text.text.getBytes(WIN_ANSI)) {
                if (b == '(' || b == ')' || b == '\\') {
                    content.write('\\');
                }
                if (b == '\n' || b == '\r') {
                    write(content, b == '\n' ? "\\n" : "\\r");
                } else {
                    content.write(b);
                }
            }
            write(content, ") Tj ET\n");
        }
        return content.toByteArray();
    }

    private static class Text {
        final String text;
        final float x;
        final float y;
        final float size;

        Text(String text, float x, float y, float size) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /**
     * Keeps each text with its left baseline point in page coordinates.
     */
    private static class TextCanvas extends Canvas {
        final List<Text> texts = new ArrayList<>();
        private final Deque<float[]> savedOffsets = new ArrayDeque<>();
        private float offsetX;
        private float offsetY;

        @Override
        public int save() {
            savedOffsets.push(new float[]{offsetX, offsetY});
            return super.save();
        }

        @Override
        public void restore() {
            super.restore();
            float[] offset = savedOffsets.pop();
            offsetX = offset[0];
            offsetY = offset[1];
        }

        /**
         * Only translate updates the recorded offsets. Scale, rotate and matrix calls change the
         * underlying Canvas but not the kept positions, whereas on a real canvas they move the
         * drawn text.
         */
        @Override
        public void translate(float dx, float dy) {
            super.translate(dx, dy);
            offsetX += dx;
            offsetY += dy;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            float width = paint.measureText(text);
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= width / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= width;
            }
            texts.add(new Text(text, offsetX + x, offsetY + y, paint.getTextSize()));
        }
    }
}
