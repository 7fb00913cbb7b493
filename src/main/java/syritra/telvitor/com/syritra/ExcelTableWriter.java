/*
 * Writes a table's grid into a new sheet of a jxl workbook. writeSheet appends the sheet after the
 * existing ones. writeCells then turns each grid entry into a number, label or blank cell, applies
 * the table's border ranges to its format, adds the cell and merges spanned cells. Cells with a
 * numeric value are written as numbers in a two-decimal format, and other cells are written as
 * text.
 */
package syritra.telvitor.com.syritra;

import app.table.layout.CellIndex;
import app.table.layout.CellRange;
import app.table.layout.Table;
import app.lib.core.util.bits.BitFlags;

import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

class ExcelTableWriter extends Table<ExcelTableWriter.ExcelCell> {
    private final String sheetName;

    ExcelTableWriter(String sheetName) {
        this.sheetName = sheetName;
    }

    void writeSheet(WritableWorkbook workbook) throws WriteException {
        // Using the current sheet count as the index puts the new sheet last.
        int totalSheets = workbook.getNumberOfSheets();
        WritableSheet sheet = workbook.createSheet(sheetName, totalSheets);
        writeCells(sheet);
    }

    private void writeCells(WritableSheet sheet) throws WriteException {
        NumberFormat twoDigitFormat = new NumberFormat("#.00");
        WritableFont regularFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);

        for (Table.Grid.Entry<ExcelCell> entry : getGrid()) {
            ExcelCell cell = entry.getObject();
            int row = entry.getIndex().row;
            int column = entry.getIndex().column;
            WritableCell cellWriter;

            WritableCellFormat cellFormat;
            if (cell != null) {
                WritableFont font = cell.getStyle().bold ? boldFont : regularFont;
                // A non-null value wins over any text, so a cell that has both is written as a
                // number.
                if (cell.getValue() != null) {
                    cellFormat = new WritableCellFormat(font, twoDigitFormat);
                    cellWriter = new Number(column, row, cell.getValue());
                }
                else {
                    cellFormat = new WritableCellFormat(font);
                    cellWriter = new Label(column, row, cell.getText());
                }
            }
            else {
                // Grid entries without an object still get a blank cell, which carries whatever
                // border formatting applies to its position.
                cellFormat = new WritableCellFormat();
                cellWriter = new Blank(column, row);
            }
            // A border failure is logged, and the cell is still added with the format it has so
            // far.
            try {
                applyBorders(cellFormat, row, column);
            }
            catch (WriteException ex) {
                Analytics.logError("ExcelableTable", "Could not set border", ex);
            }
            cellWriter.setCellFormat(cellFormat);
            sheet.addCell(cellWriter);

            // Merges from the upper-left index. A cell at row 2, column 1 with colSpan 3 and
            // rowSpan 2 merges columns 1 to 3 over rows 2 to 3.
            if (cell != null) {
                if (cell.getColSpan() > 1 || cell.getRowSpan() > 1) {
                    CellIndex upperLeft = entry.getIndex();
                    int left = upperLeft.column;
                    int top = upperLeft.row;
                    int right = upperLeft.column + cell.getColSpan() - 1;
                    int bottom = upperLeft.row + cell.getRowSpan() - 1;
                    sheet.mergeCells(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Treats each border range's to index as exclusive: a cell is inside when from.row <= row <
     * to.row, and the same holds for columns. Each side flag sets a thin black edge only on the
     * cells along that side. For a range from (0,0) to (2,3) with sides 15, cell (0,0) gets top
     * and left, and cell (1,2) gets bottom and right.
     */
    private void applyBorders(WritableCellFormat format, int row, int column) throws WriteException {
        for (Table.Border border : getBorders()) {
            CellRange range = border.range;
            CellIndex upperLeft = range.from;
            CellIndex lowerRight = range.to;

            if (row >= upperLeft.row) {
                if (row <= lowerRight.row - 1) {
                    if (column >= upperLeft.column) {
                        if (column <= lowerRight.column - 1) {
                            // A range with no sides set is skipped without touching the format.
                            if (border.sides == 0) continue;
                            BorderLineStyle borderStyle = BorderLineStyle.THIN;
                            Colour color = Colour.BLACK;

                            // side flags: 1 top, 2 left, 4 bottom, 8 right
                            if (BitFlags.isSet(border.sides, 1) && row == upperLeft.row) {
                                format.setBorder(jxl.format.Border.TOP, borderStyle, color);
                            }
                            if (BitFlags.isSet(border.sides, 4) && row == lowerRight.row -1) {
                                format.setBorder(jxl.format.Border.BOTTOM, borderStyle, color);
                            }
                            if (BitFlags.isSet(border.sides, 2) && column == upperLeft.column) {
                                format.setBorder(jxl.format.Border.LEFT, borderStyle, color);
                            }
                            if (BitFlags.isSet(border.sides, 8) && column == lowerRight.column - 1) {
                                format.setBorder(jxl.format.Border.RIGHT, borderStyle, color);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A table cell that can also carry a numeric value. A null value means the cell is written as
     * text.
     */
    static class ExcelCell extends Table.Cell {
        Double value;

        public void setValue(Double value) {
            this.value = value;
        }

        public Double getValue() {
            return this.value;
        }
    }
}
