/*
 * Drives the entry, person, category and currency screens under Robolectric the way a user would.
 * Tests build RootActivity, open forms through its floating buttons and click views found by their
 * visible text, then check the group's saved objects or GroupBalance results. Every helper follows
 * the same order: act on a view, then idle the main looper so posted work runs before the next
 * step, while AppState.idleUntil waits for slower work such as saves. Screens started from a form
 * are fetched with next, and their result is handed back by hand with receiveResult, because
 * Robolectric doesn't run the started activity on its own.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static syritra.telvitor.com.syritra.AppState.next;
import static syritra.telvitor.com.syritra.AppState.person;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.telvitor.groupmodel.Group;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import syritra.standin.ParseServerStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EntriesJobsTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own AppState
     * rule; the tests then use its static helpers to create groups, wait, switch installs and
     * restart.
     */
    @Rule
    public final AppState appState = new AppState();

    @Test
    public void addExpense() {
        // The offline tests pass false as the first argument; the test that joins the group from a
        // second install passes true.
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are searched by text.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = newExpensePaidByAnn(root, "30");
        ((EditText) entry.findViewById(R.id.object_title_edit_text)).setText("Dinner");
        menu(entry, R.id.action_save);
        // Waits for the form to finish before reading the group's objects, so the save has had
        // time to complete.
        AppState.idleUntil(entry::isFinishing);
        List<ExpenseEntry> entries = group.getObjects(ExpenseEntry.class);
        assertEquals(1, entries.size());
        assertEquals("Dinner", entries.get(0).getTitle());
        assertEquals(30, entries.get(0).getTotal(), 0.001);
        // Worked example: Ann paid 30 and the default split gives each of the two persons 15, so
        // Ann's balance is 30 − 15 = 15 and Bob's is −15. The second argument of calculate is 0 in
        // every call in these tests.
        GroupBalance balance = GroupBalance.calculate(group, 0);
        assertEquals(15, balance.getBalance(person(group, "Ann")), 0.001);
        assertEquals(-15, balance.getBalance(person(group, "Bob")), 0.001);
    }

    @Test
    public void expensePaidBySeveralAndSharedByShares() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = newExpensePaidByAnn(root, "30");
        View decor = entry.getWindow().getDecorView();
        clickText(decor, "Paid by");
        View payers = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A user taps: in touch mode, a field that loses focus hands it to no other field.
        ReflectionHelpers.setField(ReflectionHelpers.getField(payers, "mAttachInfo"), "mInTouchMode", true);
        // Switching to several payers shows the payer list, whose second row (index 1) is Bob's.
        clickText(payers, entry.getString(R.string.multiple_payers_button));
        View bob = ((ViewGroup) payers.findViewById(R.id.payers_list)).getChildAt(1);
        ((CompoundButton) bob.findViewById(R.id.payer_checkbox)).setChecked(true);
        EditText bobAmount = bob.findViewById(R.id.payer_amount);
        // Focus goes to the amount field before the text is typed, as it would after a tap.
        bobAmount.requestFocus();
        bobAmount.setText("10");
        // Dismissing and then idling lets the dialog hand its payers to the form before the
        // portions are edited.
        payers.findViewById(R.id.payers_dismiss_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Two person buttons, then the mode toggle to shares.
        editPortions(entry, 3, R.id.portion_share_field, "1", "2");
        menu(entry, R.id.action_save);
        AppState.idleUntil(entry::isFinishing);
        // Worked example: Bob pays 10 of the 30, so Ann's payment is 20. Shares 1 and 2 split 30
        // into 10 for Ann and 20 for Bob. That leaves Ann at 20 − 10 = 10 and Bob at 10 − 20 =
        // −10.
        GroupBalance balance = GroupBalance.calculate(group, 0);
        assertEquals(10, balance.getBalance(person(group, "Ann")), 0.001);
        assertEquals(-10, balance.getBalance(person(group, "Bob")), 0.001);
    }

    @Test
    public void expenseSharedByPercent() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = newExpensePaidByAnn(root, "40");
        // Two dock buttons are clicked, then 25 and 75 go into the rows' fraction fields.
        editPortions(entry, 2, R.id.portion_fraction_field, "25", "75");
        menu(entry, R.id.action_save);
        AppState.idleUntil(entry::isFinishing);
        // Worked example: 25% and 75% of 40 are 10 and 30. Ann, who paid all 40, ends at 40 − 10 =
        // 30, and Bob ends at −30.
        GroupBalance balance = GroupBalance.calculate(group, 0);
        assertEquals(30, balance.getBalance(person(group, "Ann")), 0.001);
        assertEquals(-30, balance.getBalance(person(group, "Bob")), 0.001);
    }

    @Test
    public void categoryCurrencyAndDateChosenOnExpenseForm() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = newExpensePaidByAnn(root, "5");
        View decor = entry.getWindow().getDecorView();
        pickCategory(entry, "Transport");
        // More reveals the form's extra rows, among them the currency and date rows clicked next.
        clickText(decor, "More");
        clickText(decor, entry.getString(R.string.currency));
        CurrencyActivity picker = next(entry, CurrencyActivity.class);
        clickText(picker.getWindow().getDecorView(), "USD");
        // The picker finishes on a row click. Its result intent is passed to the entry by hand,
        // together with the intent that started it.
        assertTrue(picker.isFinishing());
        shadowOf(entry).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The assertion message is the whole screen text, so a failure shows what the form
        // actually displayed.
        assertTrue(texts(decor), texts(decor).contains("US Dollar (USD)"));
        clickText(decor, entry.getString(R.string.date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the 0 passed here appears as month 01 in the
        // yyyy-MM-dd check below.
        date.updateDate(2024, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(entry, R.id.action_save);
        AppState.idleUntil(entry::isFinishing);
        // get(0) is the only expense the group holds after this single save.
        ExpenseEntry saved = group.getObjects(ExpenseEntry.class).get(0);
        assertEquals("Transport", saved.getCategory().getName());
        assertEquals("USD", saved.getCurrencyCode());
        assertEquals("2024-01-15", new SimpleDateFormat("yyyy-MM-dd").format(saved.getDate()));
    }

    @Test
    public void moreOnTheExpenseFormSignalsEachRowWhereItIs() {
        AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Index 0 of the floating items opens a new expense form.
        EntryActivity entry = openNew(root, 0);
        RecyclerView.Adapter<?> adapter = ((ExpenseFragment) entry.getSupportFragmentManager()
                .findFragmentById(R.id.entry_fragment_container)).getRecyclerView().getAdapter();
        // The rows as the list's signals move them, each signal on the list as it stands.
        List<Long> signalled = ids(adapter);
        // Only range insertions and removals are mirrored. onChanged and moves are not overridden,
        // so they leave the snapshot unchanged and would make the final comparison fail unless the
        // ids still matched.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Each inserted position is read from the adapter and added at its own index. An
                // insertion at 3 with count 2 adds the ids of positions 3 and 4 there, in that
                // order.
                for (int i = start; i < start + count; i++) signalled.add(i, adapter.getItemId(i));
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // Clearing the subList view removes those positions from the snapshot itself,
                // shifting later ids down.
                signalled.subList(start, start + count).clear();
            }
        });
        clickText(entry.getWindow().getDecorView(), "More");
        // Any row that More added, removed or placed without a matching signal at the right
        // position makes the mirrored list differ from the adapter's current ids.
        assertEquals(ids(adapter), signalled);
    }

    /**
     * Collects the stable id of every adapter position, in order.
     */
    private static List<Long> ids(RecyclerView.Adapter<?> adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItemId(i));
        return ids;
    }

    /** Opens the portions editor, clicks the first dock buttons, types the values into the rows' field. */
    private static void editPortions(EntryActivity entry, int buttons, int field, String... values) {
        clickText(entry.getWindow().getDecorView(), "Shared by");
        // The portions editor is started by the entry, and next returns it so the test can click
        // in it directly.
        PortionsActivity portions = next(entry, PortionsActivity.class);
        ViewGroup dock = portions.findViewById(R.id.persons_dock_fragment);
        for (int i = 0; i < buttons; i++) {
            dock.getChildAt(i).performClick();
            // Each click is idled before the next one, so the editor has updated its rows before
            // the following button.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup list = portions.findViewById(R.id.portion_values_list);
        for (int i = 0; i < values.length; i++) {
            // Row i of portion_values_list receives values[i], so there must be at least as many
            // rows shown as values passed.
            EditText value = list.getChildAt(i).findViewById(field);
            value.requestFocus();
            value.setText(values[i]);
        }
        donePortions(entry, portions);
    }

    /** Taps the portions editor's Done and hands its result back to the entry. */
    private static void donePortions(EntryActivity entry, PortionsActivity portions) {
        portions.findViewById(R.id.portion_values_done_button).performClick();
        // Waiting for the editor to finish ensures its result intent is set before it is read.
        AppState.idleUntil(portions::isFinishing);
        // The editor's start intent and its result are delivered to the entry as a RESULT_OK
        // activity result.
        shadowOf(entry).receiveResult(portions.getIntent(), Activity.RESULT_OK, shadowOf(portions).getResultIntent());
    }

    @Test
    public void portionsEditorRecreatedOnStoredPercentKeepsOneValuePerRow() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = newExpensePaidByAnn(root, "40");
        editPortions(entry, 2, R.id.portion_fraction_field, "25", "75");
        // Clicking Shared by again starts the editor on the stored 25% and 75%. The test builds
        // that start intent itself through a controller instead of using next, so it can recreate
        // the editor.
        clickText(entry.getWindow().getDecorView(), "Shared by");
        // Opened again on the stored 25% and 75%, then turned as a device does: the fragments are kept.
        ActivityController<PortionsActivity> editor = Robolectric.buildActivity(PortionsActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        // recreate() destroys and re-creates the editor on the same controller and returns the new
        // instance, which is the one typed into and finished.
        PortionsActivity portions = editor.recreate().get();
        // Row 0 of the value list is Ann's.
        EditText ann = ((ViewGroup) portions.findViewById(R.id.portion_values_list)).getChildAt(0).findViewById(R.id.portion_fraction_field);
        ann.requestFocus();
        ann.setText("50");
        donePortions(entry, portions);
        menu(entry, R.id.action_save);
        AppState.idleUntil(entry::isFinishing);
        // Worked example: Bob's −20 is half of the 40 that Ann paid. After Ann's row is set to 50,
        // the test therefore expects Bob to owe 50%, not his stored 75%.
        assertEquals(-20, GroupBalance.calculate(group, 0).getBalance(person(group, "Bob")), 0.001);
    }

    @Test
    public void expenseValidationMessages() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = openNew(root, 0);
        ExpenseFragment form = (ExpenseFragment) entry.getSupportFragmentManager().findFragmentById(R.id.entry_fragment_container);
        // The payer is set on the form's payersRow directly, skipping the dialog; the amount is
        // still empty, so the first refusal is for the missing amount.
        form.payersRow.setPayer(person(group, "Ann").getGlobalId());
        assertSaveRefused(entry, R.string.ve_no_amount);

        ((EditText) entry.findViewById(R.id.amount_row_edit_text)).setText("30");
        Map<String, Number> amounts = new HashMap<>();
        amounts.put(person(group, "Bob").getGlobalId(), 40);
        // A secondary payer amount of 40 on a total of 30 exceeds the total and must be refused.
        form.payersRow.setPayerAmounts(amounts);
        assertSaveRefused(entry, R.string.ve_secondary_payer_excess_text);

        // null clears the secondary payers, so only the empty portions can fail the next save.
        form.payersRow.setPayerAmounts(null);
        // A fractions portion with an empty map names no beneficiary.
        form.portionsRow.setPortions(new ExpenseEntry.PayerPortions(ExpenseEntry.PayerPortions.PortionType.Fractions, new HashMap<>()));
        assertSaveRefused(entry, R.string.ve_invalid_benefitors_text);
        // None of the three refused saves stored an entry.
        assertTrue(group.getObjects(ExpenseEntry.class).isEmpty());
    }

    @Test
    public void amountRefusesASecondSeparatorTypedOverASelection() {
        AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The expense form's amount field is a CurrencyEditText.
        CurrencyEditText amount = openNew(root, 0).findViewById(R.id.amount_row_edit_text);
        amount.setText("1.25");
        // Replacing positions 2 to 4 of "1.25" (the "25") with "." would give "1..", a second
        // separator, so the field must keep "1.25".
        amount.getText().replace(2, 4, ".");
        assertEquals("1.25", amount.getText().toString());
    }

    @Test
    public void addPaymentAndRefuseSamePerson() {
        // Three persons, so Cid is also offered in the From and To dialogs.
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob", "Cid");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Index 1 of the floating items opens the payment form.
        EntryActivity entry = openNew(root, 1);
        View decor = entry.getWindow().getDecorView();
        ((EditText) entry.findViewById(R.id.amount_row_edit_text)).setText("20");
        clickText(decor, "From");
        pickOption("Ann");
        clickText(decor, "To");
        pickOption("Bob");
        clickText(decor, "From");
        pickOption("Bob");
        // With Bob chosen as both From and To, the save is refused and the form stays open.
        assertSaveRefused(entry, R.string.ve_payer_equals_receiver_text);

        clickText(decor, "From");
        // Choosing Ann again as payer lets the same form save.
        pickOption("Ann");
        menu(entry, R.id.action_save);
        AppState.idleUntil(entry::isFinishing);
        // Worked example: Ann gives 20 to Bob, so Ann ends at +20 and Bob at −20.
        GroupBalance balance = GroupBalance.calculate(group, 0);
        assertEquals(20, balance.getBalance(person(group, "Ann")), 0.001);
        assertEquals(-20, balance.getBalance(person(group, "Bob")), 0.001);
    }

    @Test
    public void openEditAndDeleteEntry() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        // tapSavedLunch leaves an entry screen started from the list; next fetches it.
        RootActivity root = tapSavedLunch(group);
        EntryActivity entry = next(root, EntryActivity.class);
        menu(entry, R.id.action_edit);
        ((EditText) entry.findViewById(R.id.object_title_edit_text)).setText("Brunch");
        menu(entry, R.id.action_done);
        try {
            // The saved title is read from the group until it shows "Brunch".
            AppState.idleUntil(() -> "Brunch".equals(group.getObjects(ExpenseEntry.class).get(0).getTitle()));
        } catch (AssertionError e) {
            // On timeout the bare failure is replaced by the screen text, showing what the entry
            // displayed instead.
            throw new AssertionError(texts(entry.getWindow().getDecorView()));
        }

        menu(entry, R.id.action_edit);
        // Idling lets the edit mode show its delete button before the button is searched.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(entry.getWindow().getDecorView(), entry.getString(R.string.button_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.idleUntil(entry::isFinishing);
        assertTrue(group.getObjects(ExpenseEntry.class).isEmpty());
    }

    @Test
    public void editAfterBackgroundStartsFromTheLastSavedTitle() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = tapSavedLunch(group);
        // Built through a controller rather than next, so the test can drive the activity's
        // lifecycle.
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, shadowOf(root).getNextStartedActivity()).setup();
        EntryActivity entry = controller.get();
        EditText title = entry.findViewById(R.id.object_title_edit_text);
        menu(entry, R.id.action_edit);
        title.setText("Brunch");
        // Sends the activity to the background and back while it is still in edit mode with
        // "Brunch" typed: pause, stop, state save, start, resume.
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
        menu(entry, R.id.action_done);
        // Waits until the editing context holds no unsaved change.
        AppState.idleUntil(() -> !entry.editingContext.isDirty());
        menu(entry, R.id.action_edit);
        title.setText("Supper");
        menu(entry, R.id.action_done);
        AppState.idleUntil(() -> !entry.editingContext.isDirty());
        ExpenseEntry shown = (ExpenseEntry) entry.editingContext.getObject();
        // Outside edit mode the shown object refuses changes with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> shown.setTitle("Tea"));

        menu(entry, R.id.action_edit);
        // A new edit starts from the last saved title, "Supper", not from the "Brunch" captured in
        // the earlier state save.
        assertEquals("Supper", title.getText().toString());
    }

    private static void menu(Activity activity, int id) {
        // Screens with a padded_toolbar use it; otherwise the appcompat action bar is searched.
        Toolbar toolbar = activity.findViewById(R.id.padded_toolbar);
        if (toolbar == null) toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = toolbar.getMenu().findItem(id);
        // A hidden item fails here rather than being selected silently.
        assertTrue(item.isVisible());
        // Selects the item as the options panel would, then idles so the screen's reaction runs.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveExpense(Group group, String title, double amount) {
        // Defaults to today (0 days ago) and EUR.
        saveExpense(group, title, amount, 0, "EUR");
    }

    private static void saveExpense(Group group, String title, double amount, int daysAgo, String currency) {
        ExpenseEntry expense = new ExpenseEntry();
        expense.setType(ExpenseEntry.EntryType.Expense);
        expense.setTitle(title);
        expense.setCurrencyCode(currency);
        // 86400000 is the number of milliseconds in a day. daysAgo 3 moves the date 259,200,000 ms
        // before now, and the L suffix makes the product long.
        expense.setDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        expense.setPrimaryPayer(person(group, "Ann").getGlobalId());
        // One item: Ann is the primary payer, and the portions are built from Bob's id alone.
        expense.setItems(Collections.singletonList(new ExpenseEntry.ExpenseItem(null, amount,
                new ExpenseEntry.PayerPortions(person(group, "Bob").getGlobalId()))));
        AppState.done(callback -> group.saveObject(expense, callback));
    }

    @Test
    public void entriesListSortsMarksNewsAndRefreshes() {
        Group group = AppState.createGroup(true, "Trip", "Ann", "Bob");
        saveExpense(group, "Old", 5, 3, "EUR");
        saveExpense(group, "Recent", 7, 1, "EUR");
        // After convertAll, the group's code is read and joined from a second install.
        AppState.done(group::convertAll);
        String code = group.getCode();
        AppState.switchInstall("second");
        Group joined = AppState.join(code);
        // Taxi is dated two days ago, between Recent (one day) and Old (three days).
        saveExpense(joined, "Taxi", 9, 2, "EUR");
        AppState.done(joined::convertAll);
        // Back on the first install, Taxi comes in only through the refresh below.
        AppState.switchInstall("first");

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        SwipeRefreshLayout refresh = root.findViewById(R.id.entries_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        View list = root.findViewById(R.id.entries_list);
        AppState.idleUntil(() -> texts(list).contains("Taxi"));
        String shown = texts(list);
        // Newest first: Recent, then Taxi, then Old.
        assertTrue(shown, shown.indexOf("Recent") < shown.indexOf("Taxi") && shown.indexOf("Taxi") < shown.indexOf("Old"));
        View taxiRow = findText(list, "Taxi");
        while (taxiRow.findViewById(R.id.row_entry_new) == null) taxiRow = (View) taxiRow.getParent();
        assertEquals(View.VISIBLE, taxiRow.findViewById(R.id.row_entry_new).getVisibility());
        // The entries tab label ends in two spaces and 1, counting the single entry that arrived
        // from the other install.
        assertTrue(texts(root.findViewById(R.id.tab_layout)), texts(root.findViewById(R.id.tab_layout)).contains(root.getString(R.string.entries) + "  1"));
    }

    @Test
    public void addRenameCountAndDeletePersons() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        saveExpense(group, "Lunch", 12);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ((ViewGroup) root.findViewById(R.id.floating_item_container)).getChildAt(2).performClick();
        NewPersonActivity add = next(root, NewPersonActivity.class);
        ((EditText) add.findViewById(R.id.edit_text_row_field)).setText("Cid");
        shadowOf(add).clickMenuItem(R.id.action_save);
        AppState.idleUntil(add::isFinishing);
        // Looks Cid up in the group; the result is unused.
        person(group, "Cid");

        clickText(root.getWindow().getDecorView(), "Ann");
        PersonActivity page = next(root, PersonActivity.class);
        String counts = texts(page.getWindow().getDecorView());
        // texts ends each text with "|", so the expenses label followed by a view showing 1 reads
        // as label, "|1|".
        assertTrue(counts, counts.contains(page.getString(R.string.expenses) + "|1|"));
        clickText(page.getWindow().getDecorView(), page.getString(R.string.expenses));
        FilteredEntriesActivity filtered = next(page, FilteredEntriesActivity.class);
        AppState.idleUntil(() -> texts(filtered.getWindow().getDecorView()).contains("Lunch"));
        menu(page, R.id.action_edit);
        ((EditText) page.findViewById(R.id.object_title_edit_text)).setText("Anna");
        menu(page, R.id.action_done);
        // Waits until a person of the group is named "Anna".
        AppState.idleUntil(() -> group.getObjects(Person.class).stream().anyMatch(p -> "Anna".equals(p.getName())));

        // Idling lets the root list show the current names before "Cid" is searched.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(root.getWindow().getDecorView(), "Cid");
        PersonActivity cid = next(root, PersonActivity.class);
        menu(cid, R.id.action_edit);
        clickText(cid.getWindow().getDecorView(), cid.getString(R.string.button_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting Cid leaves Anna and Bob.
        AppState.idleUntil(() -> group.getObjects(Person.class).size() == 2);
    }

    @Test
    public void pickAddAndDeleteCategories() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = openNew(root, 0);
        ExpenseEntry expense = (ExpenseEntry) entry.editingContext.getObject();
        pickCategory(entry, "Transport");
        assertEquals("Transport", expense.getCategory().getName());
        assertTrue(texts(entry.findViewById(R.id.category)).contains("Transport"));
        pickCategory(entry, entry.getString(R.string.button_no_category));
        // Choosing no category clears it on the expense and hides the category view.
        assertEquals(null, expense.getCategory());
        assertEquals(View.GONE, entry.findViewById(R.id.category).getVisibility());

        entry.findViewById(R.id.category_button).performClick();
        CategoryActivity picker = next(entry, CategoryActivity.class);
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.add_category));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("Boat");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        AppState.idleUntil(() -> texts(picker.getWindow().getDecorView()).contains("Boat"));
        // The new category is the only custom one in the group info.
        assertEquals(Collections.singletonList("Boat"), info.getCustomCategories());
        menu(picker, R.id.action_edit);
        View row = findText(picker.getWindow().getDecorView(), "Boat");
        while (row.findViewById(R.id.row_delete) == null) row = (View) row.getParent();
        row.findViewById(R.id.row_delete).performClick();
        // Deleting the last custom category leaves the list null, not empty.
        AppState.idleUntil(() -> info.getCustomCategories() == null);
    }

    @Test
    public void currencyPickerRecentFirstRatesAndUpdate() {
        Group group = AppState.createGroup(false, "Trip", "Ann", "Bob");
        // A saved JPY expense makes JPY a currency the group has used.
        saveExpense(group, "Bus", 3, 0, "JPY");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        EntryActivity entry = openNew(root, 0);
        clickText(entry.getWindow().getDecorView(), "More");
        clickText(entry.getWindow().getDecorView(), entry.getString(R.string.currency));
        CurrencyActivity picker = next(entry, CurrencyActivity.class);
        String codes = texts(picker.getWindow().getDecorView());
        // JPY and EUR are both listed before AUD.
        assertTrue(codes, codes.indexOf("JPY") < codes.indexOf("AUD") && codes.indexOf("EUR") < codes.indexOf("AUD"));

        menu(picker, R.id.action_show_rates);
        View usd = findText(picker.getWindow().getDecorView(), "USD");
        while (usd.findViewById(R.id.currency_picker_row_rate) == null) usd = (View) usd.getParent();
        // The USD row's rate view is expected to show 0.93.
        assertTrue(texts(usd), texts(usd).contains("0.93"));

        ParseServerStandIn.setCurrencyRate("USD", 2.0);
        menu(picker, R.id.action_update_rates);
        // The server is given 2.0 for USD; after the update, the test expects 0.5, its reciprocal.
        AppState.idleUntil(() -> CurrencyCenter.getInstance().getRates().get("USD").doubleValue() == 0.5);
        // Restarting checks that the updated rate outlives the app's state.
        AppState.restart();
        assertEquals(0.5, CurrencyCenter.getInstance().getRates().get("USD").doubleValue(), 1e-9);
    }

    private static void pickCategory(EntryActivity entry, String name) {
        entry.findViewById(R.id.category_button).performClick();
        CategoryActivity picker = next(entry, CategoryActivity.class);
        clickText(picker.getWindow().getDecorView(), name);
        // The picker finishes on a row click; the result below carries no data intent.
        assertTrue(picker.isFinishing());
        shadowOf(entry).receiveResult(picker.getIntent(), Activity.RESULT_OK, null);
    }

    private static void assertSaveRefused(EntryActivity entry, int message) {
        menu(entry, R.id.action_save);
        String expected = entry.getString(message);
        try {
            // Waits for a snackbar whose text contains the message, so a message with more text
            // around it still passes.
            AppState.idleUntil(() -> {
                TextView text = entry.findViewById(com.google.android.material.R.id.snackbar_text);
                return text != null && text.getText().toString().contains(expected);
            });
        } catch (AssertionError e) {
            // On timeout, the expected message and the screen text replace the bare failure.
            throw new AssertionError(expected + " not in " + texts(entry.getWindow().getDecorView()));
        }
        // A refused save leaves the entry open.
        assertTrue(!entry.isFinishing());
    }

    /** Saves the expense "Lunch", starts the app and taps it in the entries list. */
    private static RootActivity tapSavedLunch(Group group) {
        saveExpense(group, "Lunch", 12);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ((ViewPager) root.findViewById(R.id.tabbed_activity_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        clickText(root.getWindow().getDecorView(), "Lunch");
        return root;
    }

    /** Opens a new expense and types its amount; Ann pays it, picked in the payers dialog. */
    private static EntryActivity newExpensePaidByAnn(RootActivity root, String amount) {
        EntryActivity entry = openNew(root, 0);
        ((EditText) entry.findViewById(R.id.amount_row_edit_text)).setText(amount);
        clickText(entry.getWindow().getDecorView(), "Paid by");
        // Ann is picked in the payers dialog that Paid by opens.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ann");
        return entry;
    }

    private static void pickOption(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // Each adapter item is compared by toString with the label; the first match is
            // clicked, with both position and id equal to i.
            if (label.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
                dialog.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No matching option fails with the label as message.
        throw new AssertionError(label);
    }

    /** Clicks the nearest clickable holder of the text view that shows text. */
    private static void clickText(View root, String text) {
        // Only an exact, visible text counts.
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        // Every TextView, EditText included, contributes its text followed by "|". Groups add
        // their children's texts depth first, and other views add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static View findText(View view, String text) {
        // Depth first, the first shown TextView whose whole text equals text wins; hidden views
        // are skipped, so a text on a gone row is not found.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EntryActivity openNew(RootActivity root, int item) {
        ViewGroup items = root.findViewById(R.id.floating_item_container);
        // The floating items' order picks the form: 0 is an expense, 1 a payment and 2 a new
        // person in these tests.
        items.getChildAt(item).performClick();
        return next(root, EntryActivity.class);
    }
}
