/*
 * Checks TableLayout's sizes and PdfTableWriter's paging under Robolectric, with PdfDocument
 * backed by ShadowPdfDocument so that each page's text can be read back. Cells come from a helper
 * that sets a preferred size and padding, and grid positions are given as row, then column.
 */
package app.table.layout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.pdf.PdfDocument;

import app.robolectric.ShadowPdfDocument;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TableLayoutTest {

    private static Table.Cell cell(float width, float height, float padding) {
        Table.Cell cell = new Table.Cell();
        cell.setPreferredSize(new Size(width, height));
        cell.getStyle().padding = padding;
        return cell;
    }

    @Test
    public void measuresCellsAndRows() {
        Table<Table.Cell> table = new Table<>();
        table.getGrid().put(0, 0, cell(40, 10, 0));
        table.getGrid().put(0, 1, cell(-1, -1, 5));
        table.getGrid().put(1, 0, cell(20, 30, 0));
        TableLayout layout = new TableLayout(table);

        // Width 50 is column 0's 40, the larger of 40 and 20, plus 10 for column 1. Height 40 is
        // row 0's 10 plus row 1's 30.
        assertEquals(2, layout.rowCount());
        assertEquals(50f, layout.getSize().width, 0.001f);
        assertEquals(40f, layout.getSize().height, 0.001f);
        // rowSpan(1, 2) covers row 1 alone, so it equals that row's 30.
        assertEquals(30f, layout.rowSpan(1, 2), 0.001f);
    }

    @Test
    public void spanningCellWidensItsColumnsByOneFactor() {
        Table<Table.Cell> table = new Table<>();
        table.getGrid().put(0, 0, cell(10.5f, 5, 0));
        table.getGrid().put(0, 1, cell(20.5f, 5, 0));
        Table.Cell wide = cell(62, 5, 0);
        wide.setColSpan(2);
        table.getGrid().put(1, 0, wide);

        // The columns alone need 10.5 + 20.5 = 31, but the spanning cell needs 62, so both are
        // scaled by 62 / 31 = 2, to 21 and 41, and the table is 62 wide.
        assertEquals(62f, new TableLayout(table).getSize().width, 0.001f);
    }

    @Test
    public void pdfWriterSplitsTallTableOverNumberedPages() {
        Table<Table.Cell> table = new Table<>();
        for (int r = 0; r < 7; r++) {
            Table.Cell cell = cell(50, 50, 0);
            cell.setText("row " + r);
            table.getGrid().put(r, 0, cell);
        }
        PdfTableWriter writer = new PdfTableWriter();
        // Content 80 wide and 160 high with margins of 10: three 50-high rows fit on a page.
        writer.setPageSize(new Size(100, 200));
        PdfDocument document = writer.addTable(table).build();

        List<PdfDocument.PageInfo> pages = document.getPages();
        ShadowPdfDocument shadow = Shadow.extract(document);
        // Seven rows 50 high, at three per page, fill pages of 3, 3 and 1 rows.
        List<List<String>> texts = Arrays.asList(Arrays.asList("row 0", "row 1", "row 2"),
                Arrays.asList("row 3", "row 4", "row 5"), Arrays.asList("row 6"));
        assertEquals(3, pages.size());
        for (int i = 0; i < 3; i++) {
            // Page numbers start at 1.
            assertEquals(i + 1, pages.get(i).getPageNumber());
            assertEquals(100, pages.get(i).getPageWidth());
            assertEquals(180, pages.get(i).getPageHeight());
            // The shadow gives the texts drawn on page i, and the order must match.
            assertEquals(texts.get(i), shadow.getPageTexts(i));
        }
        // Closes the document to release its pages.
        document.close();
    }

    @Test
    public void pdfWriterEndsWithThePageOfARowTallerThanAPage() {
        Table<Table.Cell> table = new Table<>();
        table.getGrid().put(0, 0, cell(50, 50, 0));
        table.getGrid().put(1, 0, cell(50, 300, 0));
        PdfTableWriter writer = new PdfTableWriter();
        // Content 160 high: the first row fits on page 1, the second goes on page 2 alone.
        writer.setPageSize(new Size(100, 200));
        PdfDocument document = writer.addTable(table).build();

        // The row 300 high does not fit even on an empty page, yet no third page is started for
        // its overflow.
        assertEquals(2, document.getPages().size());
        document.close();
    }
}
