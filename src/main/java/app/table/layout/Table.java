/*
 * Models a table as a generic grid of cells plus lists of fill and border decorations, each
 * covering a CellRange. The grid keeps each row as its own list that grows on demand, so rows may
 * differ in length and unset positions read as null. TableLayout reads the grid, fills and borders
 * to measure and draw the table.
 */
package app.table.layout;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Table<C extends Table.Cell> {
    private Grid<C> grid = new Grid<>();
    private List<Fill> fills = new ArrayList<>();
    private List<Border> borders = new ArrayList<>();

    public List<Border> getBorders() {
        return borders;
    }

    public Grid<C> getGrid() {
        return grid;
    }

    public List<Fill> getFills() {
        return fills;
    }

    public void addFill(Fill fill) {
        fills.add(fill);
    }

    public void addBorder(Border border) {
        borders.add(border);
    }

    public static class Grid<O> implements Iterable<Grid.Entry<O>> {
        /**
         * Rows may differ in length; the longest row sets the column count used for iteration.
         */
        final List<List<O>> rows = new ArrayList<>();

        public interface Entry<O> {
            CellIndex getIndex();

            O getObject();
        }

        /**
         * Positions outside the stored rows or beyond a row's length return null rather than
         * throwing.
         */
        public O get(int row, int column) {
            if (row >= rows.size())
                return null;
            List<O> entries = rows.get(row);
            return column >= entries.size() ? null : entries.get(column);
        }

        @Override
        public Iterator<Entry<O>> iterator() {
            // The column count is read once here, so a put that widens the grid during iteration
            // is not visited past that count.
            int maxColumns = maxColumnCount();
            return new GridIterator(this, maxColumns);
        }

        public O get(CellIndex index) {
            return get(index.row, index.column);
        }

        public void put(CellIndex index, O object) {
            put(index.row, index.column, object);
        }

        /**
         * Example: put(2, 3, x) on an empty grid adds rows 0 to 2, pads row 2 with nulls to four
         * entries and stores x at index 3; rows 0 and 1 stay empty.
         */
        public void put(int row, int column, O object) {
            ensureSize(row, column);
            rows.get(row).set(column, object);
        }

        public int rowCount() {
            return rows.size();
        }

        public void ensureSize(int row, int column) {
            while (rows.size() < row + 1)
                rows.add(new ArrayList<O>());
            List<O> entries = rows.get(row);
            while (entries.size() < column + 1)
                entries.add(null);
        }

        public int maxColumnCount() {
            int count = 0;
            for (List<O> row : rows)
                count = Math.max(count, row.size());
            return count;
        }
    }

    public static class Cell {
        /**
         * -1 in either dimension means no preferred size; this one instance is shared by every
         * cell without its own, so it must not be altered through getPreferredSize.
         */
        private static final Size DEFAULT_PREFERRED_SIZE = new Size(-1, -1);
        private String text;
        private Style style = new Style();
        private int colSpan = 1;
        private int rowSpan = 1;
        private Size preferredSize = DEFAULT_PREFERRED_SIZE;

        public void setPreferredSize(Size size) {
            preferredSize = size;
        }

        public Size getPreferredSize() {
            return preferredSize;
        }

        public String getText() {
            return text;
        }

        public Style getStyle() {
            return style;
        }

        public int getRowSpan() {
            return rowSpan;
        }

        public boolean isSpanning() {
            return colSpan > 1 || rowSpan > 1;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getColSpan() {
            return colSpan;
        }

        /**
         * Rejects spans below 1; a span of 1 covers only this cell.
         */
        public void setColSpan(int span) {
            if (span < 1)
                throw new IllegalArgumentException("Span must be greater than 1 (i.e., span must include this cell)");
            this.colSpan = span;
        }

        /**
         * Padding is added on each side of the text when measuring and is the inset used for left
         * and right alignment.
         */
        public static class Style {
            public int color = Color.BLACK;
            public float textSize = 12;
            public float padding = 0;
            // 1 = right, 2 = center, anything else = left
            public int alignment = 2;
            public boolean bold = false;
        }
    }

    public static class Border {
        public final CellRange range;
        /**
         * Bit set of edges to draw, read by TableLayout.draw.
         */
        public final int sides;
        public final int color;
        public final float width;

        public Border(CellRange range, int sides, int color, float width) {
            this.range = range;
            this.sides = sides;
            this.color = color;
            this.width = width;
        }
    }

    public static class Fill {
        public final CellRange range;
        public final int color;

        public Fill(CellRange range, int color) {
            this.range = range;
            this.color = color;
        }
    }
}
