/*
 * Drives group creation, joining, invites, the overview tab and group settings under Robolectric,
 * acting through visible views and toolbar menus as a user would. Each step acts, then idles the
 * main looper. AppState.idleUntil waits for saves and server round trips, and assertSnackbar waits
 * for the message a refusal shows. Tests that span two installs create and convert a group on the
 * first, switch with AppState.switchInstall, then join by code. Results of started screens are
 * handed back with receiveResult, and a contacts provider defined here supplies device contacts
 * for name suggestions.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syritra.telvitor.com.syritra.AppState.next;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import syritra.standin.ParseServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    /**
     * JUnit makes a new test instance per test method, so every test starts with its own AppState
     * rule.
     */
    @Rule
    public final AppState appState = new AppState();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling after setText lets work posted by the field's text watchers run before the next
        // step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The list is measured and laid out at a fixed 1000×2000 so that its rows have view
        // holders; findViewHolderForAdapterPosition returns null for a position without one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> personNames(Group group) {
        List<String> names = new ArrayList<>();
        for (Person person : group.getObjects(Person.class)) names.add(person.getName());
        // Sorted, so comparisons don't depend on storage order.
        java.util.Collections.sort(names);
        return names;
    }

    /** Waits until the screen's snackbar shows the text (a former one goes first). */
    private static void assertSnackbar(Activity activity, String expected) {
        AppState.idleUntil(() -> {
            TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            // Unlike the other test file's check, the snackbar text must equal the expectation
            // exactly.
            return text != null && expected.equals(text.getText().toString());
        });
    }

    private static void saveEntry(Group group, ExpenseEntry.EntryType type, Person payer, double amount,
                                  String currency, Person... sharers) {
        ExpenseEntry entry = new ExpenseEntry();
        entry.setType(type);
        entry.setTitle(type.name());
        entry.setDate(new Date());
        entry.setPrimaryPayer(payer.getGlobalId());
        entry.setCurrencyCode(currency);
        Map<String, Number> portions = new HashMap<>();
        // Each sharer gets an equal fraction: three sharers get 1/3 each, one sharer gets 1.0.
        for (Person sharer : sharers) portions.put(sharer.getGlobalId(), 1.0 / sharers.length);
        entry.setItems(Collections.singletonList(new ExpenseEntry.ExpenseItem(null, amount,
                new ExpenseEntry.PayerPortions(ExpenseEntry.PayerPortions.PortionType.Fractions, portions))));
        AppState.done(callback -> group.saveObject(entry, callback));
    }

    /** Clicks an item of the screen's toolbar menu as the user does, so that fragments get the item they made. */
    private static boolean clickAction(Activity activity, int id) {
        // Idling first lets the screen build or update its menu before the item is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.padded_toolbar);
        if (toolbar == null) toolbar = activity.findViewById(R.id.tab_toolbar);
        // performIdentifierAction returns whether any handler took the item; the tests assert it
        // to catch an item that nobody handles.
        boolean handled = toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return handled;
    }

    /** Clicks the clickable view, or its nearest clickable parent, that shows the text. */
    private static void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text contained in a view's text, ignoring case, so this
        // helper does not require an exact match. The cast lets the List be passed where
        // findViewsWithText expects an ArrayList.
        root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match wins; no match at all throws from get(0).
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickInLatestDialog(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Creates a group through both pages of CreateGroupActivity, from the drawer's add sheet. */
    private static CreateGroupActivity createThroughScreens(boolean online) {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The drawer's add button opens a dialog that offers create.
        root.findViewById(R.id.drawer_add_button).performClick();
        clickInLatestDialog(root.getString(R.string.button_create_long));
        CreateGroupActivity create = next(root, CreateGroupActivity.class);
        type(create, R.id.create_group_name, "Ski week");
        // The currency row starts a picker for a result. CHF is returned for it by hand, without
        // running the picker.
        create.findViewById(R.id.create_group_currency_row).performClick();
        Intent picked = new Intent().putExtra(CurrencyActivity.RESULT_SELECTED_CURRENCY, "CHF");
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ((SwitchCompat) create.findViewById(R.id.create_group_online)).setChecked(online);
        // Next moves to the persons page; the final idle lets that page settle before the caller
        // types names.
        assertTrue(clickAction(create, R.id.action_next));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return create;
    }

    @Test
    public void createGroupThroughItsPagesWithSuggestionRenameAndDelete() {
        AppState.createGroup(false, "Old trip", "Bea");
        CreateGroupActivity create = createThroughScreens(false);
        type(create, R.id.add_persons_name, "Ann");
        // Each added name is appended through the toolbar item, not the keyboard.
        assertTrue(clickAction(create, R.id.action_add_person));
        type(create, R.id.add_persons_name, "Carl");
        assertTrue(clickAction(create, R.id.action_add_person));
        type(create, R.id.add_persons_name, "Be");
        clickRow(create, R.id.add_persons_suggestions, 1); // "Bea" from the other group, below the typed "Be"
        type(create, R.id.add_persons_name, "Dan");
        assertTrue(clickAction(create, R.id.action_add_person));
        // The list is newest first: Dan, Bea, Carl, Ann. Rename Carl, delete Dan.
        clickRow(create, R.id.add_persons_list, 2);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_change_person_name));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_text)).setText("Carla");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the rename, row 0 is still Dan, who is deleted through the popup.
        clickRow(create, R.id.add_persons_list, 0);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete_person));

        assertTrue(clickAction(create, R.id.action_create_group));
        AppState.idleUntil(create::isFinishing);
        // The new group becomes the current one.
        Group group = GroupsCenter.getInstance().getCurrentGroup();
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        assertEquals("Ski week", info.getName());
        assertEquals("CHF", info.getDefaultCurrencyCode());
        // Dan is deleted and Carl is renamed, so the sorted names are Ann, Bea and Carla.
        assertEquals(java.util.Arrays.asList("Ann", "Bea", "Carla"), personNames(group));
    }

    @Test
    public void createOnlineThroughThePagesRegistersTheGroupWithItsCodes() {
        AppState.createGroup(false, "Old trip", "Bea");
        CreateGroupActivity create = createThroughScreens(true);
        type(create, R.id.add_persons_name, "Ann");
        assertTrue(clickAction(create, R.id.action_add_person));
        assertTrue(clickAction(create, R.id.action_create_group));
        AppState.idleUntil(create::isFinishing);
        Group group = GroupsCenter.getInstance().getCurrentGroup();
        assertEquals("Ski week", ModelUtilities.getGroupInfo(group).getName());
        // Creating online is expected to give the group a code and an owner id.
        assertTrue(group.hasCode());
        assertNotNull(group.getOwnerId());
    }

    /** The device's contacts: one person, with her name and her workplace, as rows of the data table. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * One in-memory database per provider instance; create(null) keeps it off disk.
         */
        private android.database.sqlite.SQLiteDatabase data;
        @Override public boolean onCreate() {
            data = android.database.sqlite.SQLiteDatabase.create(null);
            // mimetype with data1 to data3 mirrors the ContactsContract data columns: for a
            // structured name, data1 is the display name, data2 the given name and data3 the
            // family name.
            data.execSQL("CREATE TABLE data (mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
            data.execSQL("INSERT INTO data VALUES (?, ?, ?, ?)", new Object[] {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Carla Diaz", "Carla", "Diaz"});
            data.execSQL("INSERT INTO data VALUES (?, ?, ?, ?)", new Object[] { // company, TYPE_WORK
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Caf\u00e9 Central", "1", null});
            return true;
        }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order are passed straight to the table,
            // whatever URI is asked.
            return data.query("data", projection, selection, args, null, null, order);
        }
        /**
         * The provider only answers queries; the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void permittedContactsAreSuggestedWithLastNamesOnRequest() {
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // the table above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Without READ_CONTACTS the app would get no contacts to suggest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        type(create, R.id.create_group_name, "Trip");
        ((SwitchCompat) create.findViewById(R.id.create_group_online)).setChecked(false);
        assertTrue(clickAction(create, R.id.action_next));
        type(create, R.id.add_persons_name, "Ca");
        clickRow(create, R.id.add_persons_suggestions, 2); // the header below "Ca" and "Carla": show last names
        // With last names shown, row 1 is the contact, which is added as "Carla Diaz".
        clickRow(create, R.id.add_persons_suggestions, 1);
        assertTrue(clickAction(create, R.id.action_create_group));
        AppState.idleUntil(create::isFinishing);
        assertEquals(Collections.singletonList("Carla Diaz"), personNames(GroupsCenter.getInstance().getCurrentGroup()));
    }

    /** The texts of the list's rows, top down. */
    private static List<String> rowTexts(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.person_name);
            // A row without a person_name is the header; its add_persons_button text is read
            // instead.
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.add_persons_button)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aContactOfTheWholeTypedNameIsSuggestedBelowThePersonsOfOtherGroups() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // Carla Diaz exists as a person of another group and as a device contact.
        AppState.createGroup(false, "Old trip", "Carla Diaz");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        type(create, R.id.create_group_name, "Trip");
        ((SwitchCompat) create.findViewById(R.id.create_group_online)).setChecked(false);
        assertTrue(clickAction(create, R.id.action_next));
        type(create, R.id.add_persons_name, "Carla");
        // The contact matches the typed text exactly, so the typed text is not offered apart.
        assertEquals(Arrays.asList("Carla Diaz", "Carla", create.getString(R.string.show_last_names)),
                rowTexts(create, R.id.add_persons_suggestions));
    }

    @Test
    public void createRefusesAnEmptyNameNoPersonsADuplicateAndOnlineWithoutConnection() {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        assertTrue(clickAction(create, R.id.action_next));
        // Next with an empty name is refused before the persons page.
        assertSnackbar(create, create.getString(R.string.no_group_name_error));
        type(create, R.id.create_group_name, "Trip");
        assertTrue(clickAction(create, R.id.action_next));
        assertTrue(clickAction(create, R.id.action_create_group));
        // Creating with no persons is refused.
        assertSnackbar(create, create.getString(R.string.no_persons));
        for (int i = 0; i < 2; i++) {
            type(create, R.id.add_persons_name, "Ann");
            assertTrue(clickAction(create, R.id.action_add_person));
        }
        // Adding Ann twice shows the duplicate message, title and text joined by a newline.
        assertSnackbar(create, create.getString(R.string.ve_duplicate_person_title) + "\n" + create.getString(R.string.ve_duplicate_person_text));
        // The name field is cleared before create, so no pending name is in the way.
        type(create, R.id.add_persons_name, "");
        ConnectivityManager connectivity = (ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(clickAction(create, R.id.action_create_group));
        assertSnackbar(create, AppException.noNetworkConnection().getDisplayMessage());
        // None of the refusals created a group.
        assertTrue(GroupsCenter.getInstance().getGroups().isEmpty());
    }

    @Test
    public void joinGroupByLongCodeFromAnotherInstallAfterAWrongCode() {
        Group group = AppState.createGroup(true, "Flat", "Ann", "Ben");
        List<Person> persons = group.getObjects(Person.class);
        saveEntry(group, ExpenseEntry.EntryType.Expense, persons.get(0), 30, "EUR", persons.get(0), persons.get(1));
        AppState.done(group::convertAll);
        // The owner id is what is typed below as the long code.
        String code = group.getOwnerId();
        // The server's code setting is changed, then read by the second install.
        ParseServerStandIn.setCodeConfig("long", 16);
        App app = AppState.switchInstall("second");
        // Waits until the second install has stored the long code type.
        AppState.idleUntil(() -> CodeConfig.fromPreferences(app).getType() == CodeConfig.CodeType.LONG);

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.findViewById(R.id.no_groups_join).performClick();
        JoinGroupActivity join = next(root, JoinGroupActivity.class);
        // With long codes, the box container is hidden and the free field is used.
        assertEquals(View.GONE, join.findViewById(R.id.code_container).getVisibility());
        // The wrong code is refused with the invalid-code message.
        type(join, R.id.code_free, "WRONGCODEWRONGCO");
        assertTrue(clickAction(join, R.id.action_join_group));
        assertSnackbar(join, join.getString(R.string.invalid_code_error));

        type(join, R.id.code_free, code);
        ((TextView) join.findViewById(R.id.code_free)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppState.idleUntil(join::isFinishing);
        Group joined = GroupsCenter.getInstance().getCurrentGroup();
        assertEquals("Flat", ModelUtilities.getGroupInfo(joined).getName());
        assertEquals(Arrays.asList("Ann", "Ben"), personNames(joined));
        // The joined copy holds the first install's expense, totalling 30.
        assertEquals(30, joined.getObjects(ExpenseEntry.class).get(0).getTotal(), 0.001);
    }

    @Test
    public void shortCodeBoxesFilterTheCodeAndJoinRefusesAnEmptyCodeAndNoConnection() {
        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        ViewGroup digits = join.findViewById(R.id.code_digits_container);
        // Short codes use six boxes fed from the hidden code_proxy field.
        assertEquals(6, digits.getChildCount());
        type(join, R.id.code_proxy, "ab-c");
        // "ab-c" is filtered to "ABC": letters uppercased, the dash dropped. Box 2 shows "C", and
        // box 3 shows the placeholder for a missing character.
        assertEquals("C", ((TextView) digits.getChildAt(2)).getText().toString());
        assertEquals("\u2022", ((TextView) digits.getChildAt(3)).getText().toString());
        assertEquals("ABC", ((EditText) join.findViewById(R.id.code_proxy)).getText().toString());

        type(join, R.id.code_proxy, "");
        ((TextView) join.findViewById(R.id.code_proxy)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty code is refused as incomplete before any connection check.
        assertSnackbar(join, join.getString(R.string.incomplete_code_error));

        ConnectivityManager connectivity = (ConnectivityManager) join.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A full six-character code gets as far as the connection check, which fails.
        type(join, R.id.code_proxy, "ABCDEF");
        assertTrue(clickAction(join, R.id.action_join_group));
        assertSnackbar(join, AppException.noNetworkConnection().getDisplayMessage());
    }

    /** The invite text of the share chooser that the screen started last. */
    private static Intent chooser(Activity activity, Group group) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The invite is sent through a chooser that wraps the send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must contain the invite path followed by the group's generated code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://invite.example/j/" + CodeConfig.generateCode(activity, group)));
        return chooser;
    }

    @Test
    public void inviteToAnOnlineGroupShowsItsCodeSharesTheLinkAndRecordsTheTarget() {
        Group group = AppState.createGroup(true, "Flat", "Ann");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        clickText(root.getWindow().getDecorView(), root.getString(R.string.button_invite));
        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        // The invite dialog shows the group's generated code.
        assertEquals(CodeConfig.generateCode(root, group), ((TextView) invite.findViewById(R.id.code)).getText().toString());
        invite.findViewById(R.id.invite_invite).performClick();
        // Choosing invite closes the dialog before the chooser starts.
        assertTrue(!invite.isShowing());

        chooser(root, group);
        // Stands for the chooser reporting the chosen app to InvitationBroadcastReceiver.
        root.sendBroadcast(new Intent(root, InvitationBroadcastReceiver.class).putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Compose")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver is expected to log the chosen component's package under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.equals("invitation_target: com.example.mail")));
    }

    @Test
    public void sharingAnOfflineGroupConvertsItOnTheServerThenInvites() {
        Group group = AppState.createGroup(false, "Trip", "Ann");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        clickText(root.getWindow().getDecorView(), root.getString(R.string.button_share_group));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        // Waits until the progress dialog has been replaced by the next one.
        AppState.idleUntil(() -> ShadowDialog.getLatestDialog() != waiting);
        assertTrue(group.hasCode());
        AlertDialog shared = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shared dialog's message ends with the group's invite link.
        assertTrue(((TextView) shared.findViewById(android.R.id.message)).getText().toString()
                .endsWith(GroupLinks.getInviteLink(root, group)));
        shared.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chooser(root, group);
    }

    private static OverviewFragment overview(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Breadth first over fragments and their child fragments. The list grows while it is
        // walked, which the index loop allows.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof OverviewFragment) return (OverviewFragment) fragments.get(i);
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        // Fails if no OverviewFragment is found at any depth.
        throw new AssertionError("no overview");
    }

    /** The amounts that the view's rows show, top down. */
    private static List<Double> shownAmounts(View view, List<Double> amounts) {
        // Every CurrencyEditText adds its amount, depth first, so the rows' amounts come out top
        // down.
        if (view instanceof CurrencyEditText) amounts.add(((CurrencyEditText) view).getAmount());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownAmounts(((ViewGroup) view).getChildAt(i), amounts);
        return amounts;
    }

    @Test
    public void overviewShowsBalancesRenamesChangesCurrencyAndDeletesTheGroup() {
        Group group = AppState.createGroup(false, "House", "Ann", "Ben", "Cid");
        List<Person> persons = ModelUtilities.getPersons(group);
        Person ann = persons.get(0), ben = persons.get(1), cid = persons.get(2);
        // Worked example: Ann pays 90 shared by three (30 each), and Ben pays 60 shared by Ben and
        // Cid (30 each). Cid then pays Ann 30. Ann is at 90 − 30 − 30 = 30, Ben at 60 − 30 − 30 =
        // 0, and Cid at −30 − 30 + 30 = −30.
        saveEntry(group, ExpenseEntry.EntryType.Expense, ann, 90, "EUR", ann, ben, cid);
        saveEntry(group, ExpenseEntry.EntryType.Expense, ben, 60, "EUR", ben, cid);
        saveEntry(group, ExpenseEntry.EntryType.Payment, cid, 30, "EUR", ann);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        OverviewFragment overview = overview(root);
        List<Double> balances = shownAmounts(overview.getView(), new ArrayList<>());
        assertEquals(3, balances.size());
        assertEquals(30, balances.get(0), 0.001);
        assertEquals(0, balances.get(1), 0.001);
        assertEquals(-30, balances.get(2), 0.001);

        assertTrue(clickAction(root, R.id.action_change_group_name));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_text)).setText("Home");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the tab bar title, then checks the saved group info.
        AppState.idleUntil(() -> "Home".equals(((TextView) root.findViewById(R.id.tab_bar_title)).getText().toString()));
        assertEquals("Home", ModelUtilities.getGroupInfo(group).getName());

        assertTrue(clickAction(root, R.id.action_change_group_currency));
        Intent picked = new Intent().putExtra(CurrencyActivity.RESULT_SELECTED_CURRENCY, "USD");
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Map<String, ? extends Number> rates = ModelUtilities.getGroupInfo(group).getCurrencyRates();
        // Ann's 30 EUR is converted with the group's rates: 30 × EUR rate ÷ USD rate.
        double annInDollars = 30 * rates.get("EUR").doubleValue() / rates.get("USD").doubleValue();
        AppState.idleUntil(() -> Math.abs(shownAmounts(overview.getView(), new ArrayList<>()).get(0) - annInDollars) < 0.01);

        assertTrue(clickAction(root, R.id.action_delete_leave_group));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.idleUntil(() -> GroupsCenter.getInstance().getGroups().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the last group is gone, the root content is no longer the tabbed screen.
        assertTrue(!(root.getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof TabbedFragment));
    }

    @Test
    public void groupInfoSavesWithAFewRatesAndKeepsACategoryThatAnExpenseUses() {
        Group group = AppState.createGroup(false, "House", "Ann");
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        Map<String, Number> rates = new HashMap<>();
        rates.put("EUR", 1);
        rates.put("USD", 1.08);
        info.setCurrencyRates(rates);
        info.setCustomCategories(Collections.singletonList("Boat"));
        // The group info is saved with only EUR and USD rates and the custom category Boat.
        AppState.done(callback -> group.saveObject(info, callback));
        Person ann = AppState.person(group, "Ann");
        saveEntry(group, ExpenseEntry.EntryType.Expense, ann, 20, "EUR", ann);
        ExpenseEntry expense = group.getObjects(ExpenseEntry.class).get(0);
        // The expense uses Boat, so removing that category must be refused.
        expense.setCategory(new ExpenseEntry.Category("Boat"));
        AppState.done(callback -> group.saveObject(expense, callback));

        GroupInfo withoutBoat = ModelUtilities.getGroupInfo(group);
        withoutBoat.setCustomCategories(null);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.ve_category_in_use_title) + "\n" + app.getString(R.string.ve_category_in_use_text),
                ExceptionMapper.toAppException(AppState.outcome(callback -> group.saveObject(withoutBoat, callback))).getDisplayMessage());
        // The stored info still lists Boat.
        assertEquals(Collections.singletonList("Boat"), ModelUtilities.getGroupInfo(group).getCustomCategories());
    }

    private static String leaveOrDeleteTitle(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.tab_toolbar);
        return toolbar.getMenu().findItem(R.id.action_delete_leave_group).getTitle().toString();
    }

    @Test
    public void anOnlineGroupIsLeftAndAnOfflineGroupDeleted() {
        AppState.createGroup(false, "Trip", "Ann");
        AppState.createGroup(true, "Flat", "Ben");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The current group here is the online Flat, so the item reads leave.
        assertEquals(root.getString(R.string.button_leave_group_long), leaveOrDeleteTitle(root));
        assertTrue(clickAction(root, R.id.action_delete_leave_group));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.idleUntil(() -> GroupsCenter.getInstance().getGroups().size() == 1);
        assertEquals("Trip", ModelUtilities.getGroupInfo(GroupsCenter.getInstance().getCurrentGroup()).getName());
        // After leaving, the offline Trip is current, and the item reads delete.
        assertEquals(root.getString(R.string.button_delete_group_long), leaveOrDeleteTitle(root));
    }

    private static boolean showsWallpaper(OverviewFragment overview) {
        RecyclerView list = overview.getRecyclerView();
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i).getClass().getSimpleName().equals("WallpaperDecoration")) return true;
        return false;
    }

    @Test
    public void wallpaperPickedCroppedAndUploadedShowsOnBothInstallsThenIsDeleted() throws Exception {
        Group group = AppState.createGroup(true, "Flat", "Ann");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        OverviewFragment overview = overview(root);
        assertTrue(clickAction(root, R.id.action_add_wallpaper));
        Intent gallery = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(root.getCacheDir(), "photo.png");
        // An 800×400 blue PNG in the cache stands for the gallery photo.
        Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result points at the file through a file URI.
        shadowOf(root).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        WallpaperActivity wallpaper = next(root, WallpaperActivity.class);
        // Waits until the crop view has a crop rectangle before saving.
        AppState.idleUntil(() -> wallpaper.cropView.getCropRect() != null);
        assertTrue(clickAction(wallpaper, R.id.action_save));
        AppState.idleUntil(wallpaper::isFinishing);
        AppState.idleUntil(() -> showsWallpaper(overview));

        // The code is generated before convertAll and joined from the second install.
        String code = CodeConfig.generateCode(root, group);
        AppState.done(group::convertAll);
        AppState.switchInstall("second");
        AppState.join(code);
        RootActivity second = Robolectric.buildActivity(RootActivity.class).setup().get();
        OverviewFragment secondOverview = overview(second);
        // The second install shows the wallpaper that the first uploaded.
        AppState.idleUntil(() -> showsWallpaper(secondOverview));

        assertTrue(clickAction(second, R.id.action_change_wallpaper));
        clickInLatestDialog(second.getString(R.string.wallpaper_dialog_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.idleUntil(() -> !showsWallpaper(secondOverview));
        // Deleting on the second install clears the group info's wallpaper id.
        assertNull(ModelUtilities.getGroupInfo(GroupsCenter.getInstance().getCurrentGroup()).getWallpaperId());
    }

    private static String latestDialogMessage() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sharingOfflineWithoutConnectionAndAGalleryResultWithoutImageShowErrors() {
        AppState.createGroup(false, "Trip", "Ann");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) root.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickText(root.getWindow().getDecorView(), root.getString(R.string.button_share_group));
        // Sharing an offline group without a connection shows the no-network dialog.
        assertEquals(root.getString(R.string.no_network_text), latestDialogMessage());

        assertTrue(clickAction(root, R.id.action_add_wallpaper));
        Intent gallery = shadowOf(root).getNextStartedActivityForResult().intent;
        // A result intent with no data URI carries no image and leads to the generic error dialog.
        shadowOf(root).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        assertEquals(root.getString(R.string.generic_error_text), latestDialogMessage());
    }
}
