/*
 * Measures a table once at construction and draws any band of its rows onto a canvas. Non-spanning
 * cells widen their own row and column to their padded text size; spanning cells are fitted
 * afterwards by stretching the tracks they cover. Cumulative offsets turn indices into
 * coordinates, which draw uses to paint fills, then borders, then text.
 */
package app.table.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

class TableLayout {
    /**
     * Heights and widths start at 1 and only grow; the offsets lists hold each track's far edge,
     * so rowOffsets.get(i) is the bottom of row i.
     */
    private List<Float> rowHeights = new ArrayList<>();
    private List<Float> columnWidths = new ArrayList<>();
    private List<Float> rowOffsets = new ArrayList<>();
    private List<Float> columnOffsets = new ArrayList<>();
    private Table<Table.Cell> table;
    /**
     * One paint reused for every cell; paintFor overwrites its colour, size and typeface each
     * time.
     */
    private TextPaint textPaint = new TextPaint();
    private Typeface regularTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    private Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    /**
     * Unpadded text size for every grid position, null cells included as 0 by 0.
     */
    private Table.Grid<Size> cellSizes = new Table.Grid<Size>();

    TableLayout(Table<Table.Cell> table) {
        this.table = table;
        layout();
    }

    /**
     * A null cell or null text leaves the Rect empty, giving 0 by 0; otherwise getTextBounds
     * returns the tight glyph bounds in the cell's paint.
     */
    private Size measure(Table.Cell cell) {
        Rect bounds = new Rect();
        if (cell != null && cell.getText() != null)
            paintFor(cell).getTextBounds(cell.getText(), 0, cell.getText().length(), bounds);
        return new Size(bounds.width(), bounds.height());
    }

    private void layout() {
        int numRows = table.getGrid().rowCount();
        int numCols = table.getGrid().maxColumnCount();

        for (int i = 0; i < numRows; ++i) rowHeights.add(1f);

        for (int i = 0; i < numCols; ++i) columnWidths.add(1f);

        List<Table.Grid.Entry<Table.Cell>> spanningEntries = new ArrayList<>();

        for (Table.Grid.Entry<Table.Cell> entry : table.getGrid()) {
            CellIndex index = entry.getIndex();
            Table.Cell cell = entry.getObject();

            Size cellSize = measure(cell);
            cellSizes.put(index, cellSize);

            if (cell == null)
                continue;

            // Spanning cells wait until every single cell has sized its row and column, so they
            // are fitted to the tracks those produce.
            if (cell.isSpanning())
                spanningEntries.add(entry);
            else {
                Size paddedSize = paddedSize(cell, cellSize);
                float rowHeight = Math.max(rowHeights.get(index.row), paddedSize.height);
                rowHeights.set(index.row, rowHeight);
                float columnWidth = Math.max(columnWidths.get(index.column), paddedSize.width);
                columnWidths.set(index.column, columnWidth);
            }
        }

        for (Table.Grid.Entry<Table.Cell> entry : spanningEntries) {
            Table.Cell cell = entry.getObject();
            if (cell == null)
                continue;

            int r0 = entry.getIndex().row, c0 = entry.getIndex().column;
            int r1 = r0 + cell.getRowSpan(), c1 = c0 + cell.getColSpan();
            // Spans must stay inside the grid's rows and columns; past the edge, rowHeights.get
            // throws IndexOutOfBoundsException.
            Size cellSize = paddedSize(cell, cellSizes.get(r0, c0));

            float totalHeight = 0;
            for (int r = r0; r < r1; ++r) totalHeight += rowHeights.get(r);
            // Too-short tracks are scaled by one factor: rows of 10 and 30 under a cell needing 60
            // become 15 and 45. Each spanning cell sees the growth from those before it.
            if (totalHeight < cellSize.height)
                for (int r = r0; r < r1; ++r)
                    rowHeights.set(r, rowHeights.get(r) * cellSize.height / totalHeight);

            float totalWidth = 0;
            for (int c = c0; c < c1; ++c) totalWidth += columnWidths.get(c);
            if (totalWidth < cellSize.width)
                for (int c = c0; c < c1; ++c)
                    columnWidths.set(c, columnWidths.get(c) * cellSize.width / totalWidth);
        }

        {
            // Running sums: heights 10, 20, 15 give offsets 10, 30, 45.
            float rowOffset = 0;
            for (float height : rowHeights) {
                rowOffset += height;
                rowOffsets.add(rowOffset);
            }

            float columnOffset = 0;
            for (float width : columnWidths) {
                columnOffset += width;
                columnOffsets.add(columnOffset);
            }
        }
    }

    public int rowCount() {
        return rowHeights.size();
    }

    private TextPaint paintFor(Table.Cell cell) {
        Table.Cell.Style style = cell.getStyle();
        textPaint.setColor(style.color);
        textPaint.setTextSize(style.textSize);
        textPaint.setTypeface(style.bold ? mediumTypeface : regularTypeface);
        return textPaint;
    }

    /**
     * Padding goes on both sides and a preferred size acts as a minimum: text 40 wide with padding
     * 4 gives 48, raised to 60 if the preferred width is 60.
     */
    private Size paddedSize(Table.Cell cell, Size size) {
        float padding = cell.getStyle().padding;
        Size paddedSize = new Size();
        paddedSize.width = size.width + padding * 2;
        paddedSize.height = size.height + padding * 2;
        Size preferredSize = cell.getPreferredSize();
        if (preferredSize.height != -1)
            paddedSize.height = Math.max(paddedSize.height, preferredSize.height);
        if (preferredSize.width != -1)
            paddedSize.width = Math.max(paddedSize.width, preferredSize.width);
        return paddedSize;
    }

    private float rowOffset(int index) {
        return offset(index, false);
    }

    /**
     * Paints rows firstRow up to lastRow, exclusive, in table coordinates; fills come first, then
     * borders, then text, so later layers paint over earlier ones.
     */
    void draw(Canvas canvas, int firstRow, int lastRow) {
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        for (Table.Fill fill : table.getFills()) {
            CellRange effectiveRange = clip(fill.range, firstRow, lastRow);
            if (effectiveRange.isEmpty())
                continue;
            fillPaint.setColor(fill.color);
            canvas.drawRect(toRect(effectiveRange), fillPaint);
        }

        // Border side flags: 0x1 top, 0x2 left, 0x4 bottom, 0x8 right,
        // 0x10 inner horizontal lines, 0x20 inner vertical lines
        Paint strokePaint = new Paint();
        for (Table.Border border : table.getBorders()) {
            CellRange effectiveRange = clip(border.range, firstRow, lastRow);
            if (effectiveRange.isEmpty())
                continue;
            RectF rect = toRect(effectiveRange);
            strokePaint.setStrokeWidth(border.width);
            strokePaint.setColor(border.color);
            // Left and right edges are drawn on every band, but the top only where the range truly
            // starts and the bottom only where it truly ends, so a range split over pages has no
            // outer line at the cut.
            if ((border.sides & 0x2) != 0)
                canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, strokePaint);
            if ((border.sides & 0x8) != 0)
                canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, strokePaint);
            if ((border.sides & 0x1) != 0 && border.range.from.row >= firstRow)
                canvas.drawLine(rect.left, rect.top, rect.right, rect.top, strokePaint);
            if ((border.sides & 0x4) != 0 && border.range.to.row <= lastRow)
                canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, strokePaint);
            if ((border.sides & 0x10) != 0) {
                for (int row = effectiveRange.from.row; row <= effectiveRange.to.row; ++row) {
                    // A line goes at the top of each row after the range's first, including the
                    // band's top edge when cut: range rows 0 to 4 drawn as rows 2 to 4 gets lines
                    // at rows 2 and 3.
                    if (row != border.range.from.row && row < border.range.to.row) {
                        float y = rowOffset(row);
                        canvas.drawLine(rect.left, y, rect.right, y, strokePaint);
                    }
                }
            }
            if ((border.sides & 0x20) != 0) {
                for (int col = effectiveRange.from.column; col <= effectiveRange.to.column; ++col) {
                    if (col != border.range.from.column && col < border.range.to.column) {
                        float x = columnOffset(col);
                        canvas.drawLine(x, rect.top, x, rect.bottom, strokePaint);
                    }
                }
            }
        }

        for (Table.Grid.Entry<Table.Cell> entry : table.getGrid()) {
            Table.Cell cell = entry.getObject();
            if (cell == null || cell.getText() == null)
                continue;

            int c = entry.getIndex().column;
            int r = entry.getIndex().row;
            // Entries come in row order, so earlier rows are skipped and the first row past the
            // band ends the loop.
            if (r < firstRow)
                continue;
            else if (r >= lastRow)
                break;

            RectF cellRect;
            if (cell.isSpanning()) {
                CellIndex to = new CellIndex(r + cell.getRowSpan(), c + cell.getColSpan());
                CellRange cellRange = new CellRange(entry.getIndex(), to);
                cellRect = toRect(cellRange);
            } else {
                float x = columnOffset(c);
                float y = rowOffset(r);
                cellRect = new RectF(x, y, x + columnWidths.get(c), y + rowHeights.get(r));
            }

            TextPaint textPaint = paintFor(cell);
            Table.Cell.Style style = cell.getStyle();
            float x;
            if (style.alignment == 2) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = cellRect.centerX();
            } else if (style.alignment == 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = cellRect.right - style.padding;
            } else {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = cellRect.left + style.padding;
            }

            // ascent is negative, so this centres the font's ascent-to-descent box vertically:
            // ascent -11 and descent 3 give a baseline at centerY + 4.
            float y = cellRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(cell.getText(), x, y, textPaint);
        }
    }

    /**
     * Needs at least one row and one column; with empty offsets the get(-1) calls throw.
     */
    public Size getSize() {
        float width = columnOffsets.get(columnOffsets.size() - 1);
        float height = rowOffsets.get(rowOffsets.size() - 1);
        return new Size(width, height);
    }

    /**
     * Height of rows firstRow up to lastRow, exclusive: with offsets 10, 30, 45, rowSpan(1, 3) is
     * 45 - 10 = 35.
     */
    public float rowSpan(int firstRow, int lastRow) {
        return span(firstRow, lastRow, false);
    }

    private RectF toRect(CellRange range) {
        float x0 = columnOffset(range.from.column);
        float x1 = columnOffset(range.to.column);
        float y0 = rowOffset(range.from.row);
        float y1 = rowOffset(range.to.row);
        return new RectF(x0, y0, x1, y1);
    }

    private float columnOffset(int index) {
        return offset(index, true);
    }

    /**
     * Index 0 is the table's start; any other index maps to the far edge of the previous track.
     */
    private float offset(int index, boolean horizontal) {
        List<Float> offsets = horizontal ? columnOffsets : rowOffsets;
        return index == 0 ? 0 : offsets.get(index - 1);
    }

    private float span(int from, int to, boolean horizontal) {
        return offset(to, horizontal) - offset(from, horizontal);
    }

    /**
     * Clamps only the rows and returns the same object when nothing changes. A range wholly
     * outside the band ends with from.row at or after to.row, which isEmpty reports: rows 0 to 2
     * clipped at firstRow 3 become 3 to 2.
     */
    private CellRange clip(CellRange range, int firstRow, int lastRow) {
        CellIndex from = range.from;
        CellIndex to = range.to;
        if (from.row < firstRow)
            from = new CellIndex(firstRow, from.column);
        if (to.row > lastRow)
            to = new CellIndex(lastRow, to.column);
        if (from == range.from && to == range.to)
            return range;
        return new CellRange(from, to);
    }
}
