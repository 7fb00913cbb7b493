/*
 * Robolectric tests that drive the expenditure, settle-up and summary screens end to end, then
 * check what they show, save or share. Each test builds a group, saves expenses through addExpense
 * and waits for each save, sets up RootActivity, then opens the screen it checks. Work that ends
 * off the main looper is awaited with AppState.idleUntil. Results are read back from view text,
 * saved ExpenseEntry objects, the cached GroupBalance or the file handed to the share intent. The
 * helpers texts, rows, amountsAfter, click and find walk view trees by displayed text, so the
 * assertions depend on the labels and on their order as laid out.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static syritra.telvitor.com.syritra.AppState.person;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.telvitor.groupmodel.Group;

import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The 2000dp screen height gives the lists room to lay out all their rows, and the text helpers
 * only see rows that have been laid out as child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportsJobsTest {

    @Rule
    public final AppState appState = new AppState();

    @Test
    public void expenditureGivesEachPersonsShareAndFollowsTheFilter() {
        // Three persons and two expenses give each person a different share and a different
        // expense date, so both the person filter and the date filter change the result.
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob", "Cid");
        Person ann = person(group, "Ann"), bob = person(group, "Bob"), cid = person(group, "Cid");
        // 90 for all three 60 days ago, 40 for Bob and Cid today: Ann 30, Bob 50, Cid 50.
        addExpense(group, ann, 90, 60, ann, bob, cid);
        addExpense(group, bob, 40, 0, bob, cid);
        // Every test sets up RootActivity before the screen it checks, and the screen is then
        // built on its own by Robolectric.
        Robolectric.buildActivity(RootActivity.class).setup();
        ExpenditureActivity activity = Robolectric.buildActivity(ExpenditureActivity.class).setup().get();
        View list = activity.findViewById(R.id.expenditure_container);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("Ann", "Bob", "Cid", "Filter")));
        // amountsAfter takes the text right after each name: Ann 90/3 = 30, Bob 30 + 40/2 = 50,
        // Cid the same 50.
        assertEquals(List.of("€30.00", "€50.00", "€50.00"), amountsAfter(rows, "Ann", "Bob", "Cid"));

        // Without a purchase the Categories tab does not open and shows the premium offer instead.
        click(activity.findViewById(R.id.tab_container), "Categories");
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PremiumDialogFragment));

        click(list, "Filter");
        // Robolectric records started activities without launching them, so the filter screen is
        // built from the captured request intent and its result is fed back by hand below.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ExpenditureFilterActivity filter = Robolectric.buildActivity(ExpenditureFilterActivity.class, request).setup().get();
        View filterList = filter.findViewById(R.id.date_range_container);
        // All persons start selected, so clicking Cid deselects him, which is why Cid is missing
        // from the rows at the end.
        click(filterList, "Cid");
        ExpenditureFilterFragment fragment = (ExpenditureFilterFragment) filter.getSupportFragmentManager().findFragmentById(R.id.date_range_container);
        // A start of today and an end two days earlier is a backwards range: Done keeps the screen
        // open and shows the "Invalid period" dialog.
        fragment.fromItem.setDate(new Date());
        fragment.toItem.setDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)));
        shadowOf(filter).clickMenuItem(R.id.action_done);
        assertFalse(filter.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid period"));
        // Choosing the preset replaces the invalid range, so Done now finishes the screen with a
        // result.
        click(filterList, "Last 30 days");
        shadowOf(filter).clickMenuItem(R.id.action_done);
        assertTrue(filter.isFinishing());
        // receiveResult hands the filter's result intent to the expenditure screen, and the looper
        // is idled so the list rebuilds before it is read.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        rows = texts(list);
        assertFalse(rows.contains("Cid"));
        // Only today's 40 falls in the last 30 days: Ann has no share of it (€0.00) and Bob has
        // half (€20.00), while Cid is filtered out.
        assertEquals(List.of("€0.00", "€20.00"), amountsAfter(rows, "Ann", "Bob"));
    }

    @Test
    public void settleUpSuggestsTheFewestPaymentsAndRecordsTheTickedOnes() {
        Group group = AppState.createGroup(false, "Flat", "Ann", "Bob", "Cid", "Dan");
        Person ann = person(group, "Ann"), bob = person(group, "Bob"), cid = person(group, "Cid"), dan = person(group, "Dan");
        // Ann +50, Bob +30, Cid -30, Dan -50: two payments settle it, where paying Ann first would take three.
        addExpense(group, ann, 50, 0, dan);
        addExpense(group, bob, 30, 0, cid);
        Robolectric.buildActivity(RootActivity.class).setup();
        SuggestedPaymentsActivity activity = Robolectric.buildActivity(SuggestedPaymentsActivity.class).setup().get();
        // The suggestions fill the RecyclerView asynchronously, so the test polls until the first
        // row exists.
        AppState.idleUntil(() -> activity.recyclerView.getChildCount() > 0);
        // Each row is its texts joined with spaces, and the leading space comes from an empty
        // first text in the row. A set is compared, so the order of the rows does not matter.
        assertEquals(Set.of(" From Cid to Bob €30.00", " From Dan to Ann €50.00"), rows(activity.recyclerView));

        // Ticks Dan's suggestion only. The button then saves a payment for each ticked row, which
        // leaves the one unticked row in the list.
        click(activity.recyclerView, "From Dan");
        activity.findViewById(R.id.suggested_payments_button).performClick();
        AppState.idleUntil(() -> activity.recyclerView.getChildCount() == 1);
        List<ExpenseEntry> payments = new ArrayList<>();
        // Payments are picked out of all saved entries by isPayment, so the two expenses saved
        // earlier are not counted.
        for (ExpenseEntry entry : group.getObjects(ExpenseEntry.class)) if (entry.isPayment()) payments.add(entry);
        assertEquals(1, payments.size());
        assertEquals(dan.getGlobalId(), payments.get(0).getPrimaryPayer());
        GroupBalance balance = BalanceCache.getInstance(group).getBalance();
        // Dan paying Ann 50 clears both balances, while Cid's -30 stays, since that payment was
        // not ticked.
        assertEquals(0, balance.getBalance(ann), 0.001);
        assertEquals(0, balance.getBalance(dan), 0.001);
        assertEquals(-30, balance.getBalance(cid), 0.001);
        // A fresh screen computes its suggestions from the saved state, so only the remaining Cid
        // to Bob payment is offered.
        SuggestedPaymentsActivity again = Robolectric.buildActivity(SuggestedPaymentsActivity.class).setup().get();
        AppState.idleUntil(() -> again.recyclerView.getChildCount() == 1);
        assertEquals(Set.of(" From Cid to Bob €30.00"), rows(again.recyclerView));
    }

    @Test
    public void summaryPdfFollowsItsOptionsAndIsSharedThroughTheFileProvider() throws Exception {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        addExpense(group, person(group, "Ann"), 50, 0, person(group, "Ann"), person(group, "Bob"));
        Robolectric.buildActivity(RootActivity.class).setup();
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        AppState.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.summary_container) instanceof PdfFragment);
        // PDF text is checked through its parenthesised literal strings. With the default options
        // there is one page, Bob owes half of the 50, and settlement payments and dates are shown
        // but total expenditure is not.
        String pdf = share(activity, "application/pdf", "Summary Trip.pdf");
        assertTrue(pdf, pdf.contains("/Count 1 ") && pdf.contains("(Trip ") && pdf.contains("(Ann)") && pdf.contains("(Bob)") && pdf.contains("(€50.00)") && pdf.contains("(-€25.00)")
                && pdf.contains("(Settlement payments)") && pdf.contains("(Date)") && !pdf.contains("(Total expenditure)"));

        Toolbar toolbar = activity.findViewById(R.id.padded_toolbar);
        // The overflow action opens a popup of option switches, which is taken from the
        // application's latest popup window.
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Keeps the fragment shown now so the test can wait for its replacement once the options
        // change.
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.summary_container);
        // Each click toggles one option and stores it at once in GlobalPreferences.
        for (int option : new int[] {R.id.summary_option_dates, R.id.summary_option_currencies, R.id.summary_option_payments, R.id.summary_option_expenditure_per_person})
            ((SummaryOptionItem) popup.getContentView().findViewById(option)).getSwitch().performClick();
        // From the default of dates and payments to currencies and per person.
        assertEquals(2 | 8, GlobalPreferences.getInstance().getSummaryOptions());
        // Without a purchase the categories switch springs back unchecked, the stored options stay
        // 2 | 8, and the premium offer appears once the looper idles.
        Switch categories = ((SummaryOptionItem) popup.getContentView().findViewById(R.id.summary_option_categories)).getSwitch();
        categories.performClick();
        assertFalse(categories.isChecked());
        assertEquals(2 | 8, GlobalPreferences.getInstance().getSummaryOptions());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PremiumDialogFragment));
        // Changing the options rebuilds the summary, so the test waits until a different fragment
        // sits in the container before sharing again.
        AppState.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.summary_container) != shown);
        pdf = share(activity, "application/pdf", "Summary Trip.pdf");
        assertTrue(pdf, pdf.contains("(Total expenditure)"));
        // The new options turn on total expenditure and turn off payments and dates, and the new
        // file follows them.
        assertFalse(pdf, pdf.contains("(Settlement payments)") || pdf.contains("(Date)"));
    }

    @Test
    public void summaryLeftByBackWhileItLoadsDropsTheLoad() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        addExpense(group, person(group, "Ann"), 50, 0, person(group, "Ann"), person(group, "Bob"));
        Robolectric.buildActivity(RootActivity.class).setup();
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class).setup();
        AppState.idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.summary_container) instanceof PdfFragment);
        ((Toolbar) controller.get().findViewById(R.id.padded_toolbar)).getMenu().performIdentifierAction(R.id.action_overflow, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SummaryOptionItem) popup.getContentView().findViewById(R.id.summary_option_dates)).getSwitch().performClick();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The new load ends after the screen is gone: its summary is dropped, not shown.
        long end = System.currentTimeMillis() + 2000;
        // Real time is run for two seconds with the looper kept idle, so the test passes when
        // nothing thrown by the late load surfaces.
        AppState.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void summaryXlsShowsOneTabPerSheetAndIsOfferedUntilPaid() throws Exception {
        // All four summary options are switched on before the screen opens, so the workbook gets
        // more than one sheet.
        GlobalPreferences.getInstance().setSummaryOptions(1 | 2 | 4 | 8);
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        addExpense(group, person(group, "Ann"), 50, 0, person(group, "Ann"), person(group, "Bob"));
        Robolectric.buildActivity(RootActivity.class).setup();
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        AppState.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.summary_container) instanceof PdfFragment);
        // The Excel tab can be viewed without a purchase. Only its share button is gated.
        click(activity.findViewById(R.id.tab_container), "Excel");
        AppState.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.summary_container) instanceof XlsFragment);
        shadowOf(Looper.getMainLooper()).idle();
        XlsFragment xls = (XlsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.summary_container);
        // Sharing the Excel summary without a purchase shows the premium offer, and no share
        // intent is started.
        activity.findViewById(R.id.summary_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PremiumDialogFragment));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the purchase is given, the same share button goes on to hand over the file.
        BillingClient.givePurchaseForTest("unlimited");
        share(activity, "application/vnd.ms-excel", "Summary Trip.xls");
        Workbook workbook = Workbook.getWorkbook(new File(new File(activity.getCacheDir(), "summaries"), "Summary Trip.xls"));
        // The XlsFragment shows one tab per sheet, in the same order and with the sheet's name,
        // which is checked against the file that was shared.
        assertEquals(workbook.getNumberOfSheets(), xls.tabLayout.getTabCount());
        assertTrue(workbook.getNumberOfSheets() > 1);
        for (int i = 0; i < workbook.getNumberOfSheets(); i++)
            assertEquals(workbook.getSheet(i).getName(), xls.tabLayout.getTabAt(i).getText().toString());
        assertNotNull(workbook.getSheet(0).findCell("Ann"));
    }

    @Test
    public void filterRefusesAnEmptyPersonSelection() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        Robolectric.buildActivity(RootActivity.class).setup();
        // createIntent is given null for the three values after the group, and the filter screen
        // opens with every person selected.
        ExpenditureFilterActivity filter = Robolectric.buildActivity(ExpenditureFilterActivity.class,
                ExpenditureFilterActivity.createIntent(RuntimeEnvironment.getApplication(), group, null, null, null)).setup().get();
        View list = filter.findViewById(R.id.date_range_container);
        // Both persons start selected, so these two clicks deselect everyone and Done must refuse
        // with the "No persons selected" dialog.
        click(list, "Ann");
        click(list, "Bob");
        shadowOf(filter).clickMenuItem(R.id.action_done);
        assertFalse(filter.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No persons selected"));
    }

    @Test
    public void settledBalancesSuggestNoPayments() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        // Ann paying 30 for herself only leaves every balance at zero, so no payment is suggested.
        addExpense(group, person(group, "Ann"), 30, 0, person(group, "Ann"));
        Robolectric.buildActivity(RootActivity.class).setup();
        SuggestedPaymentsActivity activity = Robolectric.buildActivity(SuggestedPaymentsActivity.class).setup().get();
        AppState.idleUntil(() -> activity.findViewById(R.id.suggested_payment_no_payments).getVisibility() == View.VISIBLE);
        assertEquals(0, activity.recyclerView.getChildCount());
        // The empty-state view shows, no row is created, and the container of the record button is
        // kept fully transparent.
        assertEquals(0, activity.findViewById(R.id.suggested_payments_button_container).getAlpha(), 0);
    }

    @Test
    public void aPurchaseOpensTheCategoriesTabAndThePremiumSummaryOptions() {
        // The purchase is given before any screen opens, so every gate is already open when the
        // screens are built.
        BillingClient.givePurchaseForTest("unlimited");
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        addExpense(group, person(group, "Ann"), 40, 0, person(group, "Ann"), person(group, "Bob"));
        Robolectric.buildActivity(RootActivity.class).setup();
        ExpenditureActivity expenditure = Robolectric.buildActivity(ExpenditureActivity.class).setup().get();
        click(expenditure.findViewById(R.id.tab_container), "Categories");
        List<String> rows = texts(expenditure.findViewById(R.id.expenditure_container));
        // The expense has no category, so the Categories tab lists its 40 under "No category" and
        // shows no person rows.
        assertEquals(List.of("€40.00"), amountsAfter(rows, "No category"));
        assertFalse(rows.contains("Ann"));

        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        Toolbar toolbar = summary.findViewById(R.id.padded_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int options = GlobalPreferences.getInstance().getSummaryOptions();
        Switch categories = ((SummaryOptionItem) popup.getContentView().findViewById(R.id.summary_option_categories)).getSwitch();
        categories.performClick();
        assertTrue(categories.isChecked());
        // With the purchase the categories switch stays on and adds 32 to the options stored
        // before it.
        assertEquals(options | 32, GlobalPreferences.getInstance().getSummaryOptions());
    }

    @Test
    public void aSummaryThatCannotBeWrittenShowsTheErrorInsteadOfSharing() throws Exception {
        AppState.createGroup(false, "Trip", "Ann");
        Robolectric.buildActivity(RootActivity.class).setup();
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        AppState.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.summary_container) instanceof PdfFragment);
        // A plain file named "summaries" takes the place where the summaries directory must go, so
        // the summary cannot be written when Share is tapped.
        assertTrue(new File(activity.getCacheDir(), "summaries").createNewFile());
        activity.findViewById(R.id.summary_share).performClick();
        // Instead of a share intent, an error dialog is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps Share and returns the text of the file that the share intent hands on. */
    private static String share(SummaryActivity activity, String type, String fileName) throws Exception {
        activity.findViewById(R.id.summary_share).performClick();
        // The started activity is a chooser, and the send intent that carries the file sits in its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("syritra.telvitor.com.syritra.fileprovider", uri.getAuthority());
        File file = new File(new File(activity.getCacheDir(), "summaries"), fileName);
        // The stream URI must be the one FileProvider builds for the file in cache/summaries under
        // this authority, so the path and the file name are both checked.
        assertEquals(FileProvider.getUriForFile(activity, uri.getAuthority(), file), uri);
        // The bytes are decoded as windows-1252, so strings stored in the PDF or XLS can be
        // searched with contains.
        return new String(Files.readAllBytes(file.toPath()), "windows-1252");
    }

    /** Saves an expense as ExpenseFragment writes it: one item, split evenly between the sharers. */
    static ExpenseEntry addExpense(Group group, Person payer, double amount, int daysAgo, Person... sharers) {
        ExpenseEntry expense = new ExpenseEntry();
        expense.setType(ExpenseEntry.EntryType.Expense);
        expense.setTitle("Expense");
        expense.setPrimaryPayer(payer.getGlobalId());
        Map<String, Number> shares = new HashMap<>();
        // Every sharer gets a weight of 1 under PortionType.Shares, which splits the single item
        // evenly. The map is keyed by global id, so a sharer listed twice still counts once.
        for (Person sharer : sharers) shares.put(sharer.getGlobalId(), 1);
        expense.setItems(List.of(new ExpenseEntry.ExpenseItem(null, amount,
                new ExpenseEntry.PayerPortions(ExpenseEntry.PayerPortions.PortionType.Shares, shares))));
        expense.setCurrencyCode("EUR");
        // daysAgo moves the date back from the current time, so 0 is now and 60 is sixty days
        // back.
        expense.setDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
        // The callback can only change a value held in an array, because a lambda may capture only
        // effectively final locals. A save error is thrown as an AssertionError.
        boolean[] saved = {false};
        group.saveObject(expense, error -> {
            if (error != null) throw new AssertionError(error);
            saved[0] = true;
        });
        // Blocks until the save callback has run, so each expense is stored before the next step
        // reads the group.
        AppState.idleUntil(() -> saved[0]);
        return expense;
    }

    /**
     * Collects the text of every shown TextView, depth first in child order, so the list follows
     * the layout order. Hidden views are skipped, and their children are walked but are not shown
     * either.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * Joins each direct child's texts into one string per row. The set ignores row order and
     * merges equal rows.
     */
    private static Set<String> rows(ViewGroup list) {
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", texts(list.getChildAt(i))));
        return rows;
    }

    /**
     * Looks up the first occurrence of each name and takes the text right after it, so the amount
     * must be the next shown text after its label.
     */
    private static List<String> amountsAfter(List<String> rows, String... names) {
        List<String> amounts = new ArrayList<>();
        for (String name : names) amounts.add(rows.get(rows.indexOf(name) + 1));
        return amounts;
    }

    /** Clicks the view that shows the text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first TextView, depth first, whose text equals the given text exactly, or null
     * when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
