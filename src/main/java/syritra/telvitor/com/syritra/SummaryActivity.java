/*
 * Builds an expense summary for the current group, shows it as a PDF or Excel preview, and shares
 * it as a file. onResume starts loadSummary when nothing is shown and no load is running;
 * loadSummary cancels any earlier CancelToken, shows the waiting view and calls generateSummary.
 * generateSummary collects the balance, persons, currencies and chart queries and builds the main
 * sheet on the calling thread, then hands everything to a SummaryTask on a new thread, whose
 * result comes back through DelayedResultCallback and SummaryLoadCallback. showContent puts the
 * new content's fragment in place and disposes the content it replaces. The remaining builders and
 * factories turn balances into further sheets and into content objects; they share the
 * per-currency format caches through the synchronized getDecimalFormat.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.table.layout.CellRange;
import app.table.layout.PdfTableWriter;
import app.table.layout.Size;
import app.table.layout.Table;
import app.groupedlist.ui.util.ComponentUtils;
import app.lib.core.util.bits.BitFlags;

import jxl.Workbook;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class SummaryActivity extends AppCompatActivity {

    /**
     * Alpha 25 of 255 makes this a faint tint; it fills the per-person columns of the summary
     * sheet.
     */
    private static final int lightOrange = Color.argb(25, 255, 168, 10);
    /**
     * Gray draws the inner grid lines of every sheet; orange draws their frames; red and green
     * colour owed and paid shares.
     */
    private static final int gray = Color.argb(255, 178, 178, 178);
    private static final int orange = Color.argb(255, 255, 168, 10);
    private static final int red = Color.argb(255, 171, 13, 9);
    private static final int green = Color.argb(255, 78, 140, 14);

    static final Size pageSize = new Size(1600.f, 2262.8572f);
    /**
     * Read only by isExcel, where 1 selects the Excel path and any other value the PDF path.
     */
    int exportType;

    private Group group;

    private Toolbar toolbar;

    private View waitingView;
    /**
     * Null until the first load delivers content. While it is null, shareSummary does nothing and
     * onResume may start a load.
     */
    private SummaryContent currentSummary = null;

    /**
     * True between onResume and onPause. hideWaiting animates only while it is true, and showError
     * shows errors only while it is true.
     */
    private boolean resumed = false;
    /**
     * Token of the latest load. Each load gets a fresh token that is also handed to its
     * SummaryLoadCallback, and starting a new load cancels the previous token.
     */
    private CancelToken task = null;

    /**
     * Lazily filled caches of DecimalFormat keyed by currency code: one for rounded amounts and
     * one for precise amounts. Both are reached only through getDecimalFormat.
     */
    private Map<String, DecimalFormat> roundedFormats = new HashMap<>();
    private Map<String, DecimalFormat> preciseFormats = new HashMap<>();

    /**
     * Receives either the finished content or the error that stopped the build.
     */
    interface SummaryCallback {
        void onDone(SummaryContent summary, AppException error);
    }

    /**
     * Fades the overlay out over 500 ms in the foreground. In the background it jumps straight to
     * transparent, so the overlay is already gone on return.
     */
    final void hideWaiting() {
        if (resumed) {
            waitingView.animate().alpha(0.f).setDuration(500).start();
        } else {
            waitingView.setAlpha(0.f);
        }
    }

    /**
     * Read fresh from GlobalPreferences on every call. The builders test bit 1 for date columns,
     * 32 for a category column, and 8 and 16 for the per-person and per-category charts.
     */
    private int getSummaryFlags() {
        return GlobalPreferences.getInstance().getSummaryOptions();
    }

    private boolean isExcel() {
        return exportType == 1;
    }


    /**
     * Anchors the options popup at the top right of the window. The x offset is 4 dp of padding,
     * and the y offset is the toolbar's top in the window plus that padding; for example, a
     * toolbar top of 72 px at density 2 gives offsets (8, 80).
     */
    final void showOverflowMenu() {
        SummaryOptionsPopup popup = new SummaryOptionsPopup(this);

        popup.setListener(new SummaryChoiceListener(this));
        popup.setAnimationStyle(R.style.PopupAnimation);
        int[] loc = new int[2];
        toolbar.getLocationInWindow(loc);
        int padding = ComponentUtils.dpToPx(this, 4.0f);

        int xOff = padding;
        int yOff = loc[1] + padding;
        popup.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, xOff, yOff);
    }

    /**
     * Excel export passes through the billing check and may show the premium dialog instead; PDF
     * export does not. An export error is shown and nothing is shared, and analytics is logged
     * only after a successful export.
     */
    final void shareSummary() {
        if (currentSummary == null) return;

        if (isExcel() && BillingManager.getInstance().shouldShowFor(this, group)) {
            PremiumDialogFragment.newInstance(Analytics.PurchaseOrigin.EXCEL)
                    .show(getSupportFragmentManager(), null);
            return;
        }

        File file;
        try {
            file = currentSummary.export();
        } catch (AppException ex) {
            showError(ex);
            return;
        }

        Analytics.logSummaryExport();

        shareFile(file);
    }

    /**
     * Cancels the running load before replacing the token, so at most one token is live at a time.
     */
    final void loadSummary() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        CancelToken thisTask = new CancelToken();
        task = thisTask;

        showWaiting();

        // The start time of the load is handed to DelayedResultCallback together with the load
        // callback it wraps.
        Date start = new Date();

        SummaryLoadCallback callback = new SummaryLoadCallback(this, thisTask);
        SummaryCallback delayed = new DelayedResultCallback(this, start, callback);
        // Returns once the worker thread is started; the result arrives later through the wrapped
        // callbacks.
        generateSummary(isExcel(), delayed);
    }

    private void showWaiting() {
        waitingView.animate().alpha(1.f).setDuration(300).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The group is read once here and used by every later load in this activity.
        group = GroupsCenter.getInstance().getCurrentGroup();

        setContentView(R.layout.activity_summary);

        toolbar = findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TabContainer tabContainer = findViewById(R.id.tab_container);
        tabContainer.setOnClickTabListener(new TabSelectedListener(this));
        // The tab clicks go to TabSelectedListener, which receives this activity.
        tabContainer.setTabs(Arrays.asList("PDF", "Excel"));

        findViewById(R.id.summary_share).setOnClickListener(new SummaryClickListener(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0);

        // The overlay must be found here, because onResume runs after onCreate and reaches
        // showWaiting through loadSummary.
        waitingView = findViewById(R.id.summary_waiting);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary, menu);

        MenuItem overflow = menu.findItem(R.id.action_overflow);
        // The overflow item opens the options popup through SummaryMenuListener.
        overflow.setOnMenuItemClickListener(new SummaryMenuListener(this));

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home cancels the pending load before finishing, so its result is tied to a cancelled
            // token.
            if (task != null) task.cancel();

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Leaving by Back also cancels the pending load, for the same reason as Home above.
        if (task != null) task.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cleared first, so results arriving while paused neither show errors nor animate the
        // overlay.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        // Reloads only when nothing is shown and no load is live. Returning with content already
        // present does not rebuild it, while a load cancelled earlier is started again.
        if (currentSummary == null && (task == null || task.isCancelled())) loadSummary();
    }

    /**
     * Returns only the path, with the .xls extension; createSummaryFile neither creates nor writes
     * the file itself.
     */
    File createExcelFile(String groupName) throws IOException {
        return createSummaryFile(groupName, "xls");
    }

    final void showError(AppException error) {
        // Errors that arrive while the activity is paused are dropped.
        if (resumed) error.show(this);
    }

    /**
     * Sets currentSummary before touching the fragments and disposes the old content only after
     * the new one is attached. The container is replaced when it already holds a fragment and
     * added to when it is empty.
     */
    void showContent(SummaryContent content, ErrorCallback completion) {
        SummaryContent old = this.currentSummary;
        this.currentSummary = content;

        Fragment fragment = content.getFragment();
        FragmentManager manager = getSupportFragmentManager();

        Fragment oldFragment = manager.findFragmentById(R.id.summary_container);
        if (oldFragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.summary_container, fragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.summary_container, fragment);
            transaction.commit();
        }

        content.attach(completion);

        if (old != null) {
            old.dispose();
        }
    }

    private void shareFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type follows the extension: .pdf is sent as PDF, and any other extension as an
        // Excel sheet.
        intent.setType(file.getName().endsWith(".pdf") ? "application/pdf" : "application/vnd.ms-excel");

        // The read grant lets the receiving app open the content URI without access to this app's
        // cache directory.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "syritra.telvitor.com.syritra.fileprovider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.summary_share)));
    }

    /**
     * Runs on the calling thread up to the summary sheet. The balance, names, currency set,
     * converter, queries and sheet are then passed to SummaryTask, which runs on a new thread.
     */
    private void generateSummary(final boolean excel, final SummaryCallback completion) {

        BalanceCache balanceCache = BalanceCache.getInstance(group);

        GroupBalance balance = balanceCache.getBalance();
        String groupName = ModelUtilities.getGroupName(group);
        String currencyCode;
        Map<String, ? extends Number> rates;

        GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
        if (groupInfo != null) {
            currencyCode = groupInfo.getDefaultCurrencyCode();
        } else {
            currencyCode = null;
        }

        if (groupInfo != null) rates = groupInfo.getCurrencyRates();
        else rates = null;
        // Rates come from the group's info when present, and otherwise from the global
        // CurrencyCenter table.
        if (rates == null) rates = CurrencyCenter.getInstance().getRates();

        CurrencyConverter converter = new CurrencyConverter(rates);

        int statsFlags = this.getSummaryFlags();

        // Retrieve persons
        List<Person> persons = ModelUtilities.getPersons(group);
        // Group members come first in their list order. Ids that appear only in the balance are
        // appended after them, and contains keeps each id once.
        List<String> personIds = new ArrayList<>();

        for (Person p : persons) {
            personIds.add(p.getGlobalId());
        }

        for (String id : balance.getBalances().keySet()) {
            if (personIds.contains(id)) continue;
            personIds.add(id);
        }

        Map<String, String> personNames = new HashMap<>();

        for (String id : personIds) {
            // Names are looked up for every collected id, including balance-only ids that are not
            // in persons.
            personNames.put(id, ModelUtilities.getPersonName(id, persons));
        }

        // Retrieve currencies
        Set<String> currencyCodes = new HashSet<>();
        // Codes used by any expense, with null codes skipped. The set feeds the currency sheet and
        // holds each code once.
        for (ExpenseEntry entry : group.getObjects(ExpenseEntry.class)) {
            String code = entry.getCurrencyCode();
            if (code == null) continue;
            currencyCodes.add(code);
        }

        // Prepare charts (flag 8: per person, flag 16: per category)
        List<ChartQuery> expenditureQueries = new ArrayList<>();

        // Both queries may be added; the per-person query then precedes the per-category one.
        if (BitFlags.isSet(statsFlags, 8)) {
            ChartQuery query = new ChartQuery(group, ChartQuery.Type.Persons, null, null, null);
            expenditureQueries.add(query);
        }

        if (BitFlags.isSet(statsFlags, 16)) {
            ChartQuery query = new ChartQuery(group, ChartQuery.Type.Categories, null, null, null);
            expenditureQueries.add(query);
        }

        // Prepare tables to be generated
        ExcelTableWriter summarySheet = buildSummarySheet(excel, balance, currencyCode, groupName,
                converter, personIds, personNames);

        // Start the build process
        Thread worker = new Thread(new SummaryTask(this, statsFlags, balance, personNames,
                currencyCode, currencyCodes, converter, expenditureQueries, excel, summarySheet,
                personIds, completion, groupName));
        worker.start();
    }

    /**
     * Builds the PDF, writes it into memory, closes the document and hands the bytes to
     * PdfExportTask. An IOException is turned into an AppException by wrapException.
     */
    SummaryContent createPdfSummary(PdfTableWriter pdfWriter, String name, int mode)
            throws AppException {

        try {
            PdfDocument document = pdfWriter.build();

            // Create byte array to write PDF to
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // writeTo must come before close, since a closed PdfDocument can no longer be written.
            document.writeTo(baos);
            baos.flush();

            document.close();
            byte[] pdf = baos.toByteArray();

            return new PdfExportTask(this, mode, pdf, name);
        } catch (IOException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Each writer adds its sheet to a workbook backed by an in-memory stream. The workbook is
     * neither written nor closed here, and the returned SpreadsheetExportTask keeps it along with
     * the writers.
     */
    SummaryContent createExcelSummary(List<ExcelTableWriter> excelWriters, String name,
                                              int mode) throws AppException {
        try {
            // The preview is kept in memory: closing it on dispose writes it out, and must not
            // overwrite a file that an export wrote in the meantime.
            WritableWorkbook workbook = Workbook.createWorkbook(new ByteArrayOutputStream());
            for (ExcelTableWriter writer : excelWriters) {
                writer.writeSheet(workbook);
            }
            return new SpreadsheetExportTask(this, mode, workbook, name, excelWriters);
        } catch (IOException | WriteException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Creates a workbook bound to the file and fills it with one sheet per writer. The caller must
     * still call write and close on the returned workbook before the file holds the sheets.
     */
    WritableWorkbook writeExcelSheets(File excelFile, String name, List<ExcelTableWriter> excelWriters)
            throws IOException, WriteException {

        WritableWorkbook book = Workbook.createWorkbook(excelFile);

        for (ExcelTableWriter writer : excelWriters) {
            writer.writeSheet(book);
        }

        return book;
    }

    /**
     * Layout: row 0 holds the title, row 1 the footer, row 2 a spacer, row 3 the headers, one row
     * per expense, and a last row of per-person balances. The columns are title, amount, the
     * currency column (Excel only), payer, two optional date columns, an optional category column,
     * and then two columns per person: a paid share in green and an owed share in red.
     */
    private ExcelTableWriter buildSummarySheet(boolean excel, GroupBalance balance,
                                               String currencyCode, String groupName,
                                               CurrencyConverter converter, List<String> personIds,
                                               Map<String, String> nameMap) {

        List<ExpenseEntry> expenses = group.getObjects(ExpenseEntry.class);

        // Expense rows follow the order given by SummaryEntryComparator.
        Collections.sort(expenses, new SummaryEntryComparator(this));

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        ExcelTableWriter sheet = new ExcelTableWriter(getString(R.string.summary));
        Table.Grid grid = sheet.getGrid();

        // Title, amount and (for Excel) currency come before the payer column
        final int payerHeaderCol = (excel ? 2 : 1) + 1;
        final int dateHeaderCol = payerHeaderCol + 1;

        // Rows 0 to 2 are taken by the title, the footer and the spacer.
        final int headerRow = 3;

        // Flag 1 adds date and creation date columns, flag 32 a category column
        final int debitFirstColumn = (BitFlags.isSet(getSummaryFlags(), 1) ? 2 : 0)
                + (BitFlags.isSet(getSummaryFlags(), 32) ? 1 : 0) + dateHeaderCol;

        // Each person takes two columns. For Excel with flags 1 and 32 and three persons, payer is
        // column 3, dates are 4 and 5, category is 6, persons take 7 to 12, and this value is 13.
        final int creditFirstColumn = debitFirstColumn + personIds.size() * 2;
        // With 10 expenses there are 15 rows: rows 4 to 13 hold expenses, and row 14 holds the
        // balances.
        final int numRows = expenses.size() + 2 + headerRow;

        final int lastColumn = creditFirstColumn - 1;
        final int lastRow = numRows - 1;

        // extend table size
        grid.ensureSize(lastRow, lastColumn);

        // The title ends with today's date in long form.
        String datePostfix = " — " + DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
        final String title = groupName + datePostfix;

        String footer = getString(R.string.created_with_app)
                .replace("APPNAME", getString(R.string.app_name))
                .replace("URL", "syritra.app");

        Table.Cell titleCell = new ExcelTableWriter.ExcelCell();
        titleCell.setText(title);
        titleCell.getStyle().textSize = 46.f;
        titleCell.getStyle().bold = true;
        titleCell.getStyle().alignment = 0;

        Table.Cell footCell = new ExcelTableWriter.ExcelCell();
        footCell.setText(footer);
        footCell.getStyle().textSize = 30.f;
        footCell.getStyle().alignment = 0;

        // Title and footer span every column, 0 through lastColumn.
        titleCell.setColSpan(lastColumn + 1);
        footCell.setColSpan(lastColumn + 1);
        titleCell.getStyle().padding = footCell.getStyle().padding = 7.f;

        grid.put(0, 0, titleCell);
        grid.put(1, 0, footCell);

        Table.Cell sizeCell = new ExcelTableWriter.ExcelCell();
        // An empty cell whose preferred height of 110 sets the spacer row between the footer and
        // the headers.
        sizeCell.setPreferredSize(new Size(-1, 110));
        grid.put(2, 0, sizeCell);

        Table.Cell expenseTitleCell = new ExcelTableWriter.ExcelCell();
        expenseTitleCell.setText(getString(R.string.expense_title));
        styleCell(expenseTitleCell, 0, true);
        grid.put(headerRow, 0, expenseTitleCell);

        Table.Cell amountHeaderCell = new ExcelTableWriter.ExcelCell();
        amountHeaderCell.setText(getString(R.string.amount));
        styleCell(amountHeaderCell, true);
        grid.put(headerRow, 1, amountHeaderCell);

        if (excel) {
            Table.Cell curHeaderCell = new ExcelTableWriter.ExcelCell();
            curHeaderCell.setText(getString(R.string.currency));
            styleCell(curHeaderCell, true);
            grid.put(headerRow, 2, curHeaderCell);
        }

        Table.Cell payerHeaderCell = new ExcelTableWriter.ExcelCell();
        payerHeaderCell.setText(getString(R.string.expense_by_cap));
        styleCell(payerHeaderCell, true);
        grid.put(headerRow, payerHeaderCol, payerHeaderCell);

        // The category header moves two columns right when the date and created-at columns are
        // present.
        int afterCreatedAtCol = dateHeaderCol;

        if ((getSummaryFlags() & 1) != 0) {
            Table.Cell dateHeader = new ExcelTableWriter.ExcelCell();
            dateHeader.setText(getString(R.string.date));
            styleCell(dateHeader, true);
            grid.put(headerRow, dateHeaderCol, dateHeader);

            Table.Cell createdHeader = new ExcelTableWriter.ExcelCell();
            createdHeader.setText(getString(R.string.created_at));
            styleCell(createdHeader, true);
            grid.put(headerRow, dateHeaderCol + 1, createdHeader);

            afterCreatedAtCol += 2;
        }

        if ((getSummaryFlags() & 32) != 0) {
            Table.Cell categoryHeader = new ExcelTableWriter.ExcelCell();
            categoryHeader.setText(getString(R.string.category));
            styleCell(categoryHeader, true);
            grid.put(headerRow, afterCreatedAtCol, categoryHeader);
        }

        for (int i = 0; i < personIds.size(); i++) {
            String person = personIds.get(i);
            int column = debitFirstColumn + i * 2;

            Table.Cell nameCell = new ExcelTableWriter.ExcelCell();
            nameCell.setText(nameMap.get(person));
            styleCell(nameCell, true);
            nameCell.setColSpan(2);
            grid.put(headerRow, column, nameCell);

            // The balance row spans both columns of each person and uses the balance's currency in
            // rounded form.
            double creditAmount = balance.getBalance(person);
            ExcelTableWriter.ExcelCell valueCell = new ExcelTableWriter.ExcelCell();
            DecimalFormat format = getDecimalFormat(balance.getCurrencyCode(), true);
            valueCell.setText(format.format(creditAmount));
            valueCell.setValue(creditAmount);
            styleCell(valueCell, true);
            valueCell.setColSpan(2);
            grid.put(lastRow, column, valueCell);
        }

        for (int rowIndex = 0; rowIndex < expenses.size(); rowIndex++) {
            ExpenseEntry expense = expenses.get(rowIndex);
            int index = rowIndex + headerRow + 1;
            int col = 0;

            // Payments get a generic title. Titles are cut to 52 characters for Excel or 26 for
            // PDF, with "..." added, so a 30-character PDF title shows 26 characters plus the
            // dots.
            String expenseTitle = expense.isPayment() ? getString(R.string.payment) : expense.getTitle();
            int max = excel ? 52 : 26;
            expenseTitle = truncate(expenseTitle, max);

            Table.Cell rowTitleCell = new ExcelTableWriter.ExcelCell();
            // A null or empty title is shown as a dash.
            if (expenseTitle == null || expenseTitle.length() <= 0) {
                expenseTitle = "–";
            }
            rowTitleCell.setText(expenseTitle);
            styleCell(rowTitleCell, 0, false);
            grid.put(index, col++, rowTitleCell);

            double expenseAmount = expense.getTotal();
            String itemCurrency = expense.getCurrencyCode();

            ExcelTableWriter.ExcelCell amountCell = new ExcelTableWriter.ExcelCell();
            DecimalFormat itemFormat = getDecimalFormat(itemCurrency, true);
            amountCell.setText(itemFormat.format(expenseAmount));
            amountCell.setValue(expenseAmount);

            // The amount cell uses alignment 1 in Excel and 2 in PDF.
            int alig = excel ? 1 : 2;
            styleCell(amountCell, alig, false);
            grid.put(index, col++, amountCell);

            if (excel) {
                Table.Cell curCell = new ExcelTableWriter.ExcelCell();
                curCell.setText(itemCurrency);
                styleCell(curCell, 0, false);
                grid.put(index, col++, curCell);
            }

            String payer = expense.getPrimaryPayer();
            String payerName = nameMap.get(payer);
            // A payer missing from the name map is shown as unknown. The number of secondary
            // payers is appended, for example "Ann & 2".
            if (payerName == null) payerName = getString(R.string.unknown_person);

            Map<String, Number> secondaryPayers = expense.getSecondaryPayers();
            if (secondaryPayers != null && secondaryPayers.size() > 0) {
                payerName += " & " + secondaryPayers.size();
            }

            Table.Cell payerCell = new ExcelTableWriter.ExcelCell();
            payerCell.setText(payerName);
            styleCell(payerCell);
            grid.put(index, col++, payerCell);

            // Resets to the column right after the payer, so the optional columns always start
            // there.
            col = dateHeaderCol;

            if ((getSummaryFlags() & 1) != 0) {
                Date date = expense.getDate();
                String dateText, createdText;
                // A missing expense date is shown as a dash.
                dateText = date != null ? dateFormat.format(date) : "–";
                createdText = dateFormat.format(expense.getCreatedGlobally());

                Table.Cell dateHeader = new ExcelTableWriter.ExcelCell();
                dateHeader.setText(dateText);
                styleCell(dateHeader);
                grid.put(index, col++, dateHeader);

                Table.Cell createdHeader = new ExcelTableWriter.ExcelCell();
                createdHeader.setText(createdText);
                styleCell(createdHeader);
                grid.put(index, col++, createdHeader);
            }

            if ((getSummaryFlags() & 32) != 0) {
                Table.Cell categoryHeader = new ExcelTableWriter.ExcelCell();
                String categoryString = "–";
                ExpenseEntry.Category category = expense.getCategory();
                if (category != null) {
                    categoryString = category.getName();
                }

                categoryHeader.setText(truncate(categoryString, max));
                styleCell(categoryHeader);
                grid.put(index, col++, categoryHeader);
            }

            // Share cells use the precise format, not the rounded one.
            DecimalFormat format = getDecimalFormat(itemCurrency, false);
            double localPayerShares = 0;

            // Every secondary share is added to localPayerShares before the membership check, so
            // shares of persons outside personIds still lower the primary payer's part.
            if (secondaryPayers != null) {
                for (Map.Entry<String, Number> entry : secondaryPayers.entrySet()) {
                    localPayerShares += entry.getValue().doubleValue();
                    int personIndex = personIds.indexOf(entry.getKey());
                    if (personIndex < 0) continue;

                    ExcelTableWriter.ExcelCell shareCell = new ExcelTableWriter.ExcelCell();
                    double value = entry.getValue().doubleValue();
                    shareCell.setText(format.format(value));
                    shareCell.setValue(value);

                    styleCell(shareCell);
                    shareCell.getStyle().color = green;
                    grid.put(index, debitFirstColumn + personIndex * 2, shareCell);
                }
            }

            // One person pays all shares not paid by other persons
            int personIndex = personIds.indexOf(payer);
            // For a total of 90 with secondary shares of 30 and 20, the primary payer's cell shows
            // 40.
            if (personIndex >= 0) {
                double payerValue = expenseAmount - localPayerShares;

                ExcelTableWriter.ExcelCell shareCell = new ExcelTableWriter.ExcelCell();
                shareCell.setText(format.format(payerValue));
                shareCell.setValue(payerValue);

                styleCell(shareCell);
                shareCell.getStyle().color = green;
                grid.put(index, debitFirstColumn + personIndex * 2, shareCell);
            }

            // For each item, every portion value times the item amount is subtracted per person,
            // so owed amounts come out negative; a portion of 0.5 on an item of 60 subtracts 30.
            AmountAccumulator accumulator = new AmountAccumulator();

            for (ExpenseEntry.ExpenseItem item : expense.getItems()) {
                double amount = item.getAmount();

                for (Map.Entry<String, Number> entry : item.getPortions().getPortions().entrySet()) {
                    double share = entry.getValue().doubleValue() * amount;
                    accumulator.subtract(entry.getKey(), share);
                }
            }

            for (int i = 0; i < personIds.size(); i++) {
                String person = personIds.get(i);
                double credit = accumulator.get(person);

                // Persons with a zero total get no cell, so their owed column stays empty for that
                // row.
                if (credit == 0) continue;

                ExcelTableWriter.ExcelCell shareCell = new ExcelTableWriter.ExcelCell();
                shareCell.setText(format.format(credit));
                shareCell.setValue(credit);

                styleCell(shareCell);
                shareCell.getStyle().color = red;
                // The owed share goes in the second column of the person's pair.
                grid.put(index, debitFirstColumn + i * 2 + 1, shareCell);
            }
        }

        // The first orange border covers the rows from the top through the header row; the second
        // covers the balance row.
        sheet.addBorder(new Table.Border(new CellRange(0, 0, 4, creditFirstColumn),
                4, orange, 3));

        sheet.addBorder(new Table.Border(new CellRange(lastRow, 0, numRows, creditFirstColumn),
                1, orange, 3));

        // With no expenses the header row is directly followed by the balance row, so there are no
        // expense rows to draw gray lines on.
        if (expenses.size() > 0) {
            sheet.addBorder(new Table.Border(new CellRange(headerRow + 1, 0, lastRow, creditFirstColumn),
                    16, gray, 1.f));
        }

        // The light orange fill covers every person column from the header row to the end.
        sheet.addFill(new Table.Fill(new CellRange(headerRow, debitFirstColumn, numRows, creditFirstColumn),
                lightOrange));

        return sheet;
    }

    /**
     * Turns the balance into settlement payments, one row each: payer, the word "owes", receiver
     * and amount. If minimizing throws IllegalArgumentException, it posts PaymentsErrorRunnable to
     * the main looper after 1000 ms and returns null, so callers must handle a missing sheet.
     */
    ExcelTableWriter buildSettlementSheet(
            GroupBalance balance, Map<String, String> names) {

        // Prepare settlements
        List<ExpenseEntry> settlements;

        try {
            settlements = PaymentsMinimizer.minimize(balance);
        } catch (IllegalArgumentException ex) {
            // Report the failure on the main thread
            new Handler(Looper.getMainLooper()).postDelayed(new PaymentsErrorRunnable(this), 1000);
            return null;
        }

        // Create excel sheet
        String sheetName = getString(R.string.settlement_payments);
        ExcelTableWriter sheet = new ExcelTableWriter(sheetName);
        Table.Grid grid = sheet.getGrid();

        Table.Cell headerCell = new ExcelTableWriter.ExcelCell();
        styleCell(headerCell, true);
        headerCell.setText(getString(R.string.settlement_payments));
        grid.put(0, 0, headerCell);

        DecimalFormat format = getDecimalFormat(balance.getCurrencyCode(), true);

        // With no payments the sheet holds only the header and a single "no payments" row.
        if (settlements.size() == 0) {
            Table.Cell cell = new ExcelTableWriter.ExcelCell();
            cell.setText(getString(R.string.no_payments));
            styleCell(cell);
            grid.put(1, 0, cell);

        } else for (int index = 0; index < settlements.size(); index++) {

            ExpenseEntry settlement = settlements.get(index);

            // Prepare table
            String payer = settlement.getPrimaryPayer();
            String receiver = ModelUtilities.getReceiverId(settlement);

            int row = index + 1;
            int col = 0;

            Table.Cell payerCell = new ExcelTableWriter.ExcelCell();
            payerCell.setText(names.get(payer));
            styleCell(payerCell);
            grid.put(row, col++, payerCell);

            Table.Cell owesCell = new ExcelTableWriter.ExcelCell();
            owesCell.setText(getString(R.string.owes));
            styleCell(owesCell);
            grid.put(row, col++, owesCell);

            Table.Cell receiverCell = new ExcelTableWriter.ExcelCell();
            receiverCell.setText(names.get(receiver));
            styleCell(receiverCell);
            grid.put(row, col++, receiverCell);

            Table.Cell amountCell = new ExcelTableWriter.ExcelCell();
            amountCell.setText(format.format(settlement.getTotal()));
            styleCell(amountCell, true);
            grid.put(row, col++, amountCell);
        }

        // Measured after filling, so the header spans the widest row; two settlements give 3 rows
        // and 4 columns.
        int lastRow = grid.rowCount();
        int lastCol = grid.maxColumnCount();

        headerCell.setColSpan(lastCol);

        CellRange tableFrame = new CellRange(1, 0, lastRow, lastCol);
        sheet.addBorder(new Table.Border(tableFrame, 5, orange, 3.f));
        sheet.addBorder(new Table.Border(tableFrame, 16, gray, 1.f));

        return sheet;
    }

    /**
     * Returns null when no currency is used, when there is no main code, or when the main currency
     * is the only one used. Otherwise it writes one row per other currency: its symbol, its code
     * in parentheses, 1 in that currency, "=", and the rate in the main currency.
     */
    ExcelTableWriter buildCurrencySheet(String mainCode,
                                                Set<String> currencies, CurrencyConverter converter) {

        // Do not create the currencies sheet if not needed
        if (currencies == null || currencies.size() == 0) return null;
        if (mainCode == null) return null;
        if (currencies.size() == 1 && currencies.contains(mainCode)) return null;

        // Rates are displayed relative to the main currency code
        String sheetName = getString(R.string.currencies);
        ExcelTableWriter sheet = new ExcelTableWriter(sheetName);
        Table.Grid grid = sheet.getGrid();

        getDecimalFormat(mainCode, true);

        Table.Cell headerCell = new ExcelTableWriter.ExcelCell();
        styleCell(headerCell, true);
        headerCell.setText(sheetName);
        grid.put(0, 0, headerCell);

        CurrencyCenter center = CurrencyCenter.getInstance();
        CurrencyInfo mainCurrency = center.getCurrency(mainCode);

        int row = 0;

        // The rows follow the set's iteration order and start at row 1, below the header.
        for (String code : currencies) {
            if (code.equals(mainCode)) continue;
            int col = 0;
            row++;

            CurrencyInfo currency = center.getCurrency(code);

            Table.Cell symbolCell = new ExcelTableWriter.ExcelCell();
            symbolCell.setText(currency.getSymbol());
            styleCell(symbolCell, 0, false);
            grid.put(row, col++, symbolCell);

            Table.Cell codeCell = new ExcelTableWriter.ExcelCell();
            codeCell.setText("(" + currency.getCode() + ")");
            styleCell(codeCell);
            grid.put(row, col++, codeCell);

            DecimalFormat format = getDecimalFormat(code, true);

            Table.Cell valueCell = new ExcelTableWriter.ExcelCell();
            valueCell.setText(format.format(1.0));
            styleCell(valueCell);
            grid.put(row, col++, valueCell);

            Table.Cell equalCell = new ExcelTableWriter.ExcelCell();
            equalCell.setText("=");
            styleCell(equalCell);
            grid.put(row, col++, equalCell);

            double rate = converter.convert(code, mainCode, 1.0);
            // Smaller rates get more decimals. A rate of 0.0085 gives ceil(2.07) = 3 and then 6
            // digits; 1.1 gives 0 and then 3; 150 gives -2 and then the minimum of 2. A rate of 0
            // yields infinity, which the int cast turns into Integer.MAX_VALUE; adding 3 wraps it
            // negative, so max returns 2.
            int digits = (int) Math.ceil(-Math.log10(rate));
            digits = Math.max(2, digits + 3);

            CurrencySideItem item = new CurrencySideItem(this, mainCurrency, digits);
            DecimalFormat primaryFormat = CurrencyFormats.createFormat(item);

            Table.Cell rateCell = new ExcelTableWriter.ExcelCell();
            rateCell.setText(primaryFormat.format(rate));
            styleCell(rateCell);
            grid.put(row, col++, rateCell);
        }

        int lastRow = grid.rowCount();
        int lastColumn = grid.maxColumnCount();

        headerCell.setColSpan(lastColumn);

        CellRange tableFrame = new CellRange(1, 0, lastRow, lastColumn);
        sheet.addBorder(new Table.Border(tableFrame, 5, orange, 3.f));
        sheet.addBorder(new Table.Border(tableFrame, 16, gray, 1.f));

        return sheet;
    }

    /**
     * Builds one sheet per query, or an empty list for null. Each sheet lists a name and an amount
     * per row and ends with a sum row.
     */
    List<ExcelTableWriter> buildExpenditureSheets(List<ChartQuery> expenditures,
                                                               boolean split) {
        if (expenditures == null) return new ArrayList<>();

        List<ExcelTableWriter> sheets = new ArrayList<>();

        for (ChartQuery query : expenditures) {

            // Create excel sheet
            String sheetName;

            // Typed sheet names are used only when split is set and there are several queries, and
            // only that path throws on an unknown type. Otherwise every sheet is titled total
            // expenditure.
            if (split && expenditures.size() > 1) {
                if (query.getType() == ChartQuery.Type.Persons)
                    sheetName = getString(R.string.expenditure_per_person);
                else if (query.getType() == ChartQuery.Type.Categories)
                    sheetName = getString(R.string.expenditure_by_category);
                else {
                    throw new IllegalArgumentException("Illegal expenditure type: " + query.getType());
                }
            } else {
                sheetName = getString(R.string.total_expenditure);
            }

            ExcelTableWriter sheet = new ExcelTableWriter(sheetName);
            sheets.add(sheet);

            Table.Grid grid = sheet.getGrid();

            Table.Cell headerCell = new ExcelTableWriter.ExcelCell();
            styleCell(headerCell, true);
            headerCell.setText(sheetName);
            grid.put(0, 0, headerCell);

            BalanceSummary expenditure = query.getDataSource();
            DecimalFormat format = getDecimalFormat(expenditure.getCurrencyCode(), true);

            List<String> names = new ArrayList<>(expenditure.getPersonNames());
            List<Double> amounts = new ArrayList<>(expenditure.getAmounts());

            // For category charts with a positive getTotal, a row labelled as having no category
            // is appended with that value.
            if (query.getType() == ChartQuery.Type.Categories
                    && expenditure.getTotal() > 0) {
                names.add(getString(R.string.row_no_category));
                amounts.add(expenditure.getTotal());
            }

            for (int i = 0, row = 0; i < names.size(); i++) {
                int col = 0;
                row++;

                Table.Cell nameCell = new ExcelTableWriter.ExcelCell();
                nameCell.setText(names.get(i));
                styleCell(nameCell, 0, false);
                grid.put(row, col++, nameCell);

                Table.Cell amountCell = new ExcelTableWriter.ExcelCell();
                amountCell.setText(format.format(amounts.get(i).doubleValue()));
                styleCell(amountCell, true);
                grid.put(row, col++, amountCell);
            }

            // rowCount is the first free row after the name rows, so the sum row sits directly
            // below them.
            int row = grid.rowCount();
            int col = 0;
            Table.Cell sumCell;

            sumCell = new ExcelTableWriter.ExcelCell();
            styleCell(sumCell, 0, true);
            sumCell.setText(getString(R.string.sum));
            grid.put(row, col++, sumCell);

            sumCell = new ExcelTableWriter.ExcelCell();
            styleCell(sumCell, true);
            // The sum comes from the data source's sumAmounts, not from adding up the rows written
            // above.
            sumCell.setText(format.format(expenditure.sumAmounts(true)));
            grid.put(row, col, sumCell);

            int lastRow = grid.rowCount();
            int lastColumn = grid.maxColumnCount();

            headerCell.setColSpan(lastColumn);

            // Orange frames go around the header row and the sum row, and gray lines cover the
            // rows between them.
            sheet.addBorder(new Table.Border(new CellRange(0, 0, 1, lastColumn),
                    4, orange, 3.f));

            sheet.addBorder(new Table.Border(new CellRange(lastRow - 1, 0, lastRow, lastColumn),
                    1, orange, 3.f));

            sheet.addBorder(new Table.Border(new CellRange(1, 0, lastRow - 1, lastColumn),
                    16, gray, 1.f));
        }

        return sheets;
    }

    /**
     * Looks up the format for the code in the rounded or the precise map and creates it from
     * CurrencyCenter on a miss. It is synchronized on the activity, so lookups and insertions into
     * both maps are serialized.
     */
    private synchronized DecimalFormat getDecimalFormat(String currencyCode, boolean rounded) {
        Map<String, DecimalFormat> formatMap = rounded ? roundedFormats : preciseFormats;

        DecimalFormat format = formatMap.get(currencyCode);

        if (format == null) {
            CurrencyCenter center = CurrencyCenter.getInstance();
            CurrencyInfo currency = center.getCurrency(currencyCode);
            format = CurrencyFormats.createFormat(currency, rounded);
            formatMap.put(currencyCode, format);
        }

        return format;
    }

    /**
     * Each overload ends in the three-argument form. The default is alignment 2 and not bold.
     */
    private void styleCell(Table.Cell cell) {
        styleCell(cell, false);
    }

    private void styleCell(Table.Cell cell, boolean bold) {
        styleCell(cell, 2, bold);
    }

    /**
     * Overwrites the text size and padding of any cell it styles. A colour or size override must
     * therefore come after this call, as the green and red share cells do.
     */
    private void styleCell(Table.Cell cell, int alignment, boolean bold) {
        cell.getStyle().bold = bold;
        cell.getStyle().alignment = alignment;
        cell.getStyle().textSize = 20.f;
        cell.getStyle().padding = 20.f;
    }

    /**
     * Files go to a "summaries" folder in the cache; mkdir creates only that folder. The name is
     * the localized summary word plus the group name, without the characters / \ ? % * | " < >, so
     * "Trip 1/2" becomes "Trip 12". The same group always maps to the same path, so each export
     * replaces the previous file.
     */
    File createSummaryFile(String groupName, String extension) throws IOException {
        File cacheDir = new File(getCacheDir(), "summaries");
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            throw new IOException("Could not make cache directory");
        }

        String fileName = getString(R.string.summary);

        if (groupName != null && groupName.length() > 0) {
            fileName = fileName + " " + groupName;
        }

        StringBuilder builder = new StringBuilder();
        for (char ch : fileName.toCharArray()) {
            if ("/\\?%*|\"<>".indexOf(ch) >= 0) continue;
            builder.append(ch);
        }

        builder.append(".").append(extension);

        return new File(cacheDir, builder.toString());
    }

    AppException wrapException(Throwable ex) {
        return AppException.fromContext(this, ex);
    }

    /**
     * Null passes through unchanged. A truncated result is max plus 3 characters long.
     */
    private String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }


    /**
     * A generated summary, shown in a fragment and exportable to a file.
     */
    abstract static class SummaryContent {

        private final int mode;

        SummaryContent(int mode) {
            this.mode = mode;
        }

        /**
         * showContent calls this on the replaced content, after the new content is attached.
         */
        abstract void dispose();

        /**
         * Receives the completion callback that showContent was given.
         */
        abstract void attach(ErrorCallback callback);

        abstract Fragment getFragment();

        /**
         * shareSummary calls this and shares the returned file; an AppException goes to showError.
         */
        abstract File export() throws AppException;
    }
}
