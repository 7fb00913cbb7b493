/*
 * Lays out and paints a spreadsheet sheet on a RenderView. setSheet measures the text of every
 * unmerged cell to find the column edges, then gives the total size to setContentSize. drawContent
 * then walks every cell and skips all but the top left cell of each merged range. Both methods
 * hold the view's lock, so the render thread never draws a sheet with column edges from a
 * different call.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import jxl.Cell;
import jxl.CellType;
import jxl.Range;
import jxl.Sheet;
import jxl.format.CellFormat;

/**
 * Draws one jxl sheet as a grid: each column as wide as its widest text, merged cells as one box,
 * numbers aligned right and cells with a bold font in bold.
 */
class SheetView extends RenderView {

    /**
     * All values are in dp, because RenderView scales the canvas by density; the content is rows
     * times 28 dp high, so 10 rows make 280 dp.
     */
    private static final int ROW_HEIGHT = 28, MIN_COLUMN_WIDTH = 40, PADDING = 6;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private Sheet sheet;
    /**
     * Left edge of each column in dp, plus the right edge of the last one.
     */
    private int[] columnLefts = new int[1];
    private Range[] mergedCells = new Range[0];

    SheetView(Context context) {
        super(context);
        textPaint.setColor(Color.BLACK);
        // Size 13 is also in dp, because the text is drawn on the scaled canvas, and measureText
        // returns widths in those same units.
        textPaint.setTextSize(13);
        boldPaint.set(textPaint);
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        linePaint.setColor(Color.rgb(210, 210, 210));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    synchronized void setSheet(Context context, Sheet sheet) {
        this.sheet = sheet;
        // Read once here; findMerged scans this array for every cell, both when measuring and when
        // drawing.
        mergedCells = sheet.getMergedCells();

        int[] widths = new int[sheet.getColumns()];
        for (int row = 0; row < sheet.getRows(); row++) {
            for (int column = 0; column < widths.length; column++) {
                // A merged cell's text spreads over its columns, so it doesn't widen the first.
                if (findMerged(row, column) != null) continue;
                Cell cell = sheet.getCell(column, row);
                // The text width plus padding on both sides: text that measures 50 makes a column
                // 62 wide.
                int width = Math.round(paintFor(cell).measureText(cell.getContents())) + 2 * PADDING;
                widths[column] = Math.max(widths[column], width);
            }
        }
        columnLefts = new int[widths.length + 1];
        for (int column = 0; column < widths.length; column++) {
            // A running sum of the widths, each at least 40: widths of 62 and 30 give edges at 0,
            // 62 and 102.
            columnLefts[column + 1] = columnLefts[column] + Math.max(MIN_COLUMN_WIDTH, widths[column]);
        }
        setContentSize(columnLefts[widths.length], sheet.getRows() * ROW_HEIGHT);
        requestRedraw();
    }

    private Range findMerged(int row, int column) {
        // The first matching range wins, and the bounds are inclusive on all four sides. An empty
        // array gives null for every cell.
        for (Range range : mergedCells) {
            if (row >= range.getTopLeft().getRow() && row <= range.getBottomRight().getRow()
                    && column >= range.getTopLeft().getColumn()
                    && column <= range.getBottomRight().getColumn()) {
                return range;
            }
        }
        return null;
    }

    private Paint paintFor(Cell cell) {
        CellFormat format = cell.getCellFormat();
        // A cell with no format is drawn regular; any font weight above 400 counts as bold.
        boolean bold = format != null && format.getFont().getBoldWeight() > 400;
        return bold ? boldPaint : textPaint;
    }

    @Override
    synchronized void drawContent(Canvas canvas) {
        // Nothing is drawn until setSheet has been called.
        if (sheet == null) return;

        for (int row = 0; row < sheet.getRows(); row++) {
            for (int column = 0; column + 1 < columnLefts.length; column++) {
                int lastRow = row, lastColumn = column;
                Range range = findMerged(row, column);
                if (range != null) {
                    // Only the top left cell of a merged range draws, over the whole range.
                    if (range.getTopLeft().getRow() != row || range.getTopLeft().getColumn() != column) {
                        continue;
                    }
                    lastRow = range.getBottomRight().getRow();
                    // Clamped to the last column index, so a range that reaches past the sheet's
                    // columns still finds a right edge in columnLefts.
                    lastColumn = Math.min(range.getBottomRight().getColumn(), columnLefts.length - 2);
                }
                float left = columnLefts[column], right = columnLefts[lastColumn + 1];
                float top = row * ROW_HEIGHT, bottom = (lastRow + 1) * ROW_HEIGHT;
                // Drawn as a stroke, so the outlines of neighbouring cells form the grid lines.
                canvas.drawRect(left, top, right, bottom, linePaint);

                Cell cell = sheet.getCell(column, row);
                Paint paint = paintFor(cell);
                String text = cell.getContents();
                // Numbers end PADDING before the right edge; text of every other type starts
                // PADDING after the left edge.
                float x = cell.getType() == CellType.NUMBER
                        ? right - PADDING - paint.measureText(text) : left + PADDING;
                // Centers the text vertically. The ascent is negative, so with an ascent of -12
                // and a descent of 3, the baseline sits 4.5 below the middle of the box.
                float y = (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2;

                canvas.save();
                // Clipped to the box, so text wider than its cell does not paint over its
                // neighbours.
                canvas.clipRect(left, top, right, bottom);
                canvas.drawText(text, x, y, paint);
                canvas.restore();
            }
        }
    }
}
