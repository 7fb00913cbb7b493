/*
 * Queues tables, each with the spacing after it and whether it may break across pages, then
 * build() measures them with TableLayout and paints their rows into a new PdfDocument. Every page
 * has one size, derived from the set page size, the margin fraction and the widest table. A table
 * that does not fit in the remaining height is split at a row boundary or moved whole to the next
 * page.
 */
package app.table.layout;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.util.ArrayList;
import java.util.List;

public class PdfTableWriter {
    /**
     * Margin per side as a fraction of the page width; 0.1 leaves 80% of the width for content.
     */
    private float margin = 0.1f;
    private List<TableEntry> tables = new ArrayList<>();
    private Size pageSize = new Size(595.2756f, 841.88983f);

    public void setPageSize(Size pageSize) {
        this.pageSize = pageSize;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * Spacing accumulates on the latest table and is inserted before the next table when that one
     * starts on a page already holding content.
     */
    public PdfTableWriter addSpacing(float spacing) {
        if (tables.size() == 0)
            throw new IllegalStateException("TableSheet must begin with a table");
        tables.get(tables.size() - 1).spacing += spacing;
        return this;
    }

    public PdfTableWriter addTable(Table table, boolean splittable) {
        TableEntry tableEntry = new TableEntry(table);
        tableEntry.splittable = splittable;
        tables.add(tableEntry);
        return this;
    }

    public PdfTableWriter addTable(Table table) {
        return addTable(table, true);
    }

    public PdfDocument build() {
        List<TableLayout> layouts = new ArrayList<>();
        for (TableEntry entry : tables) {
            layouts.add(new TableLayout(entry.table));
        }

        float largestWidth = 0;
        for (TableLayout layout : layouts)
            largestWidth = Math.max(layout.getSize().width, largestWidth);

        // With the default size and margin 0.1: widthRatio 0.8, content width ceil(595.28 * 0.8) =
        // 477 unless a table is wider, height ceil(477 / 0.7071) = 675, margins (int)(477 / 0.8 *
        // 0.1) = 59, so pages are 595 by 793.
        float widthRatio = 1 - margin * 2;
        int pageWidth = (int) Math.ceil(Math.max(pageSize.width * widthRatio, largestWidth));
        float pageRatio = pageSize.width / pageSize.height;
        int pageHeight = (int) Math.ceil(pageWidth / pageRatio);
        int margins = (int) ((pageWidth / widthRatio) * margin);

        PdfDocument doc = new PdfDocument();
        Size pageSize = new Size(pageWidth + margins * 2, pageHeight + margins * 2);
        PageWriter pageWriter = new PageWriter(doc, pageSize);
        // A page is opened before the loop, so a writer with no tables still yields one blank
        // page.
        pageWriter.startPage();
        float heightUsed = 0;

        for (int t = 0; t < tables.size(); ++t) {
            TableLayout layout = layouts.get(t);
            boolean pageIsEmpty;
            boolean firstRow;
            int numRows = layout.rowCount();

            for (int r0 = 0; r0 < numRows; ) {
                pageIsEmpty = heightUsed == 0;
                firstRow = !pageIsEmpty;

                // Spacing applies only when this table lands on a page that already has content;
                // after a page break heightUsed is 0.
                if (firstRow && t > 0)
                    heightUsed += tables.get(t - 1).spacing;

                int r1;
                float availableHeight = pageHeight - heightUsed;
                float span = layout.rowSpan(r0, numRows);
                // The remaining rows do not fit. Splittable tables, and any table at the top of an
                // empty page, take as many whole rows as strictly fit; an unsplittable table on a
                // used page draws nothing and retries on a fresh page.
                if (availableHeight < span) {
                    if (tables.get(t).splittable || pageIsEmpty) {
                        // Find number of rows to put on this page
                        for (r1 = r0; r1 < numRows && layout.rowSpan(r0, r1 + 1) < availableHeight; ++r1) ;
                        // If nothing fits on an empty page, put at least one row on it
                        if (r1 == r0 && pageIsEmpty)
                            ++r1;

                        if (r1 > r0) {
                            Canvas canvas = pageWriter.getPage().getCanvas();
                            drawRows(canvas, layout, r0, r1, margins, margins + heightUsed);
                            r0 = r1;
                        }
                    }
                    // No new page once the last table's last row is drawn.
                    if (r0 < numRows || t < tables.size() - 1)
                        pageWriter.startPage();
                    heightUsed = 0;
                    continue;
                }

                Canvas canvas = pageWriter.getPage().getCanvas();
                drawRows(canvas, layout, r0, numRows, margins, margins + heightUsed);
                heightUsed += span;
                r0 = numRows;
            }
        }

        // Close the page still open after the last table, since startPage only finishes a page
        // when it opens the next.
        doc.finishPage(pageWriter.getPage());
        return doc;
    }

    /**
     * TableLayout draws with row 0 at y 0, so the canvas is shifted up by the height of the
     * skipped rows; save and restore keep the shift from leaking.
     */
    private void drawRows(Canvas canvas, TableLayout layout, int firstRow, int lastRow, float x, float y) {
        canvas.save();
        if (firstRow > 0)
            y -= layout.rowSpan(0, firstRow);
        canvas.translate(x, y);
        layout.draw(canvas, firstRow, lastRow);
        canvas.restore();
    }

    private static class TableEntry {
        final Table table;
        float spacing = 0;
        boolean splittable = true;

        TableEntry(Table table) {
            this.table = table;
        }
    }

    private static class PageWriter {
        private PdfDocument document;
        private PdfDocument.Page page;
        private Size pageSize;

        public PageWriter(PdfDocument document, Size pageSize) {
            this.document = document;
            this.pageSize = pageSize;
        }

        public PdfDocument.Page getPage() {
            return page;
        }

        void startPage() {
            if (page != null)
                document.finishPage(page);
            // getPages counts finished pages, so numbering runs from 1; the open page is finished
            // first because PdfDocument keeps only one page open at a time.
            int nextPage = document.getPages().size() + 1;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                    (int) Math.ceil(pageSize.width), (int) Math.ceil(pageSize.height), nextPage)
                    .create();
            page = document.startPage(pageInfo);
        }
    }
}
