package app.table.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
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

        assertEquals(2, layout.rowCount());
        assertEquals(50f, layout.getSize().width, 0.001f);
        assertEquals(40f, layout.getSize().height, 0.001f);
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

        assertEquals(62f, new TableLayout(table).getSize().width, 0.001f);
    }
}
