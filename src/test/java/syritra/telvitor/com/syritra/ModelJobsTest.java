/*
 * Robolectric tests that drive the group model end to end: offline and online groups are created,
 * read back after a restart, joined by code from another install, edited on both sides, given a
 * wallpaper and removed. The AppState rule's static helpers make the groups, restart the app,
 * switch between installs and wait for asynchronous calls. Each test then checks the GroupsCenter
 * singleton and the group folders under the app's files directory. The private helpers turn
 * callbacks into plain values by polling idleUntil until a result arrives, and sort person names
 * so the assertions do not depend on order.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static syritra.telvitor.com.syritra.AppState.done;
import static syritra.telvitor.com.syritra.AppState.join;
import static syritra.telvitor.com.syritra.AppState.lookup;
import static syritra.telvitor.com.syritra.AppState.person;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ModelObject;
import com.telvitor.groupmodel.ProgressResultCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Robolectric runner supplies the Android classes used here, such as Bitmap and an app context
 * with a files directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJobsTest {

    @Rule
    public final AppState appState = new AppState();

    @Test
    public void offlineGroupIsReadBackFromItsFilesAfterRestart() {
        // Two groups are made so the reload must pick one; the assertions show the last one
        // created, Cabin, is current after the restart.
        AppState.createGroup(false, "Lake", "Ann");
        Group created = AppState.createGroup(false, "Cabin", "Ann", "Bob");
        assertFalse(created.hasCode());

        AppState.restart();
        assertEquals(2, GroupsCenter.getInstance().getGroups().size());
        Group loaded = GroupsCenter.getInstance().getCurrentGroup();
        // After the restart the group is checked by id, name and persons, not by object identity.
        assertEquals(created.getGroupId(), loaded.getGroupId());
        assertEquals("Cabin", ModelUtilities.getGroupName(loaded));
        assertEquals(Arrays.asList("Ann", "Bob"), names(loaded));
    }

    @Test
    public void onlineGroupIsJoinedByEachOfItsCodesAndAWrongCodeIsRefused() {
        Group created = AppState.createGroup(true, "Flat", "Ann");
        done(created::convertAll);
        // Each pass joins with a different code on an install named after that code, and every
        // join must yield the same sync code, name and persons.
        for (String code : new String[]{created.getCode(), created.getSyncCode(), created.getOwnerId()}) {
            AppState.switchInstall(code);
            Group joined = join(code);
            assertEquals(created.getSyncCode(), joined.getSyncCode());
            assertEquals("Flat", ModelUtilities.getGroupName(joined));
            assertEquals(Collections.singletonList("Ann"), names(joined));
        }

        AppState.switchInstall("wrong");
        // A wrong code comes back as InvalidCode and must leave no group in memory and no folder
        // on disk.
        assertEquals(ModelException.ErrorKind.InvalidCode, lookup("ZZZZZZZZ").getKind());
        assertTrue(GroupsCenter.getInstance().getGroups().isEmpty());
        assertTrue(groupDirectories().isEmpty());
    }

    @Test
    public void joinRefusesAGroupAlreadyHereAndAnyCodeAfterTooManyWrongOnes() {
        Group group = AppState.createGroup(true, "Flat", "Ann");
        // Looking up the owner id on the install that created the group fails, and ExceptionMapper
        // turns that into the already-in-group message.
        ModelException duplicate = lookup(group.getOwnerId());
        assertEquals("You are already in this group", ExceptionMapper.toAppException(duplicate).getDisplayMessage());

        // Eleven wrong codes are each refused as InvalidCode; the next lookup, made only after a
        // restart, is refused as too many, so the count outlives the restart.
        for (int i = 0; i < 11; i++) assertEquals(ModelException.ErrorKind.InvalidCode, lookup("ZZZZZZZ" + i).getKind());
        AppState.restart();
        String tooMany = ExceptionMapper.toAppException(lookup("ZZZZZZZZ")).getDisplayMessage();
        assertTrue(tooMany, tooMany.startsWith("Too many invalid codes"));
        assertEquals(1, GroupsCenter.getInstance().getGroups().size());
    }

    @Test
    public void savesAndDeletionsReachTheServerAsTheyAreMadeAndSyncBothWaysBetweenTwoInstalls() {
        Group first = AppState.createGroup(true, "Trip", "Ann", "Bob", "Cy");
        // Ann pays and Bob shares, and both are referenced by global id.
        done(callback -> first.saveObject(expense("Fuel", person(first, "Ann"), person(first, "Bob")), callback));
        uploaded(first);

        AppState.switchInstall("second");
        Group second = join(first.getCode());
        assertEquals("Trip", ModelUtilities.getGroupName(second));
        assertEquals(Arrays.asList("Ann", "Bob", "Cy"), names(second));
        List<ExpenseEntry> entries = second.getObjects(ExpenseEntry.class);
        assertEquals(1, entries.size());
        assertEquals("Fuel", entries.get(0).getTitle());
        // The payer is stored as a global id, so matching the second install's Ann shows that ids
        // are the same on both installs.
        assertEquals(person(second, "Ann").getGlobalId(), entries.get(0).getPrimaryPayer());
        // On the second install: delete Fuel, add Tickets, delete Bob, rename Ann to Anna and add
        // Dan, then wait until all of it is uploaded.
        done(callback -> second.deleteObject(entries.get(0), callback));
        done(callback -> second.saveObject(expense("Tickets", person(second, "Cy"), person(second, "Ann")), callback));
        done(callback -> second.deleteObject(person(second, "Bob"), callback));
        Person ann = person(second, "Ann");
        ann.setName("Anna");
        done(callback -> second.saveObject(ann, callback));
        Person dan = new Person();
        dan.setName("Dan");
        dan.setInitials("D");
        done(callback -> second.saveObject(dan, callback));
        uploaded(second);

        AppState.switchInstall("first");
        Group synced = GroupsCenter.getInstance().getCurrentGroup();
        // After convertAll the first install must show exactly the second's edits: only Tickets,
        // with Anna, Cy and Dan.
        done(synced::convertAll);
        List<ExpenseEntry> syncedEntries = synced.getObjects(ExpenseEntry.class);
        assertEquals(1, syncedEntries.size());
        assertEquals("Tickets", syncedEntries.get(0).getTitle());
        assertEquals(Arrays.asList("Anna", "Cy", "Dan"), names(synced));
    }

    /**
     * Builds a one-item expense dated now in EUR: an item of 30 named like the title, paid by
     * payer and shared by sharer, both by global id.
     */
    private static ExpenseEntry expense(String title, Person payer, Person sharer) {
        ExpenseEntry entry = new ExpenseEntry();
        entry.setTitle(title);
        entry.setDate(new Date());
        entry.setCurrencyCode("EUR");
        entry.setPrimaryPayer(payer.getGlobalId());
        entry.setItems(Collections.singletonList(new ExpenseEntry.ExpenseItem(title, 30, new ExpenseEntry.PayerPortions(sharer.getGlobalId()))));
        return entry;
    }

    /**
     * Waits, with no sync asked for, until nothing in the group waits for upload. A class's last
     * save uploads its deletions before it too.
     */
    private static void uploaded(Group group) {
        // Checks the group info, persons and expenses: the wait ends only when no object of these
        // three types still has changes.
        AppState.idleUntil(() -> Stream.of(GroupInfo.class, Person.class, ExpenseEntry.class)
                .allMatch(type -> group.getObjects(type).stream().noneMatch(ModelObject::hasChanges)));
    }

    @Test
    public void sharedOfflineGroupIsJoinedFromAnotherInstall() {
        Group group = AppState.createGroup(false, "Club", "Ann");
        String wallpaperId = uploadWallpaper(group);
        // The first convert's callback is wrapped to count calls; the count of 1 after a second
        // convert shows that callback ran once, and the group then has a code.
        AtomicInteger calls = new AtomicInteger();
        done(callback -> group.convert(error -> {
            calls.incrementAndGet();
            callback.onError(error);
        }));
        done(group::convert);
        assertEquals(1, calls.get());
        assertTrue(group.hasCode());
        // The invitation code is built from the app context and the group, then used to join from
        // the second install.
        String invitationCode = CodeConfig.generateCode(App.getAppContext(), group);

        AppState.switchInstall("second");
        Group joined = join(invitationCode);
        assertEquals("Club", ModelUtilities.getGroupName(joined));
        assertEquals(Collections.singletonList("Ann"), names(joined));
        // A width of 40 matches the 40 x 20 bitmap uploaded earlier.
        assertEquals(40, loadWallpaper(joined, wallpaperId).getWidth());
    }

    @Test
    public void wallpaperIsSavedLoadedOnAnotherInstallAndDeleted() {
        Group group = AppState.createGroup(true, "Home", "Ann");
        String wallpaperId = uploadWallpaper(group);
        assertNotNull(loadWallpaper(group, wallpaperId));
        done(group::convertAll);

        AppState.switchInstall("second");
        Group joined = join(group.getCode());
        assertEquals(wallpaperId, ModelUtilities.getGroupInfo(joined).getWallpaperId());
        assertEquals(40, loadWallpaper(joined, wallpaperId).getWidth());

        // The joined group is the only folder on this install, so index 0 is its folder; removal
        // deletes the wallpaper file asynchronously, so the test polls until it is gone.
        File file = new File(groupDirectories().get(0), "files/wallpaper.mtf");
        assertTrue(file.exists());
        done(callback -> new WallpaperService().removeWallpaper(joined, callback));
        AppState.idleUntil(() -> !file.exists());
        assertNull(ModelUtilities.getGroupInfo(joined).getWallpaperId());
    }

    @Test
    public void removedGroupLeavesNoFilesAndTheOtherGroupBecomesCurrent() {
        // Kept is created first; removing Old, the current group, must make Kept current at once,
        // while its folder disappears only later.
        Group kept = AppState.createGroup(false, "Kept", "Ann");
        Group group = AppState.createGroup(false, "Old", "Ann");
        assertEquals(2, groupDirectories().size());

        GroupsCenter.getInstance().removeGroup(group);
        assertEquals(kept, GroupsCenter.getInstance().getCurrentGroup());
        AppState.idleUntil(() -> groupDirectories().size() == 1);
        // The restart shows that only Kept is read back from disk.
        AppState.restart();
        List<Group> groups = GroupsCenter.getInstance().getGroups();
        assertEquals(1, groups.size());
        assertEquals(kept.getGroupId(), groups.get(0).getGroupId());
    }

    private static List<String> names(Group group) {
        List<String> names = new ArrayList<>();
        for (Person person : ModelUtilities.getPersons(group)) names.add(person.getName());
        // Sorting lets the tests compare against fixed lists whatever order getPersons returns.
        Collections.sort(names);
        return names;
    }

    private static List<File> groupDirectories() {
        // listFiles gives null when the groups folder does not exist, which becomes an empty list.
        File[] groups = new File(App.getAppContext().getFilesDir(), "groups").listFiles();
        return groups == null ? Collections.emptyList() : Arrays.asList(groups);
    }

    /** Sets a 40 x 20 wallpaper as WallpaperActivity does and returns its id in the group info. */
    private static String uploadWallpaper(Group group) {
        // The reference stays null until onResult runs, so a Boolean result of false still ends
        // the wait.
        AtomicReference<Boolean> saved = new AtomicReference<>();
        new WallpaperService().uploadWallpaper(group, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), new ProgressResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result, ModelException error) {
                // Any error fails the test inside the callback.
                assertNull(error);
                saved.set(result);
            }

            @Override
            public void onProgress(int percent) {
            }
        });
        AppState.idleUntil(() -> saved.get() != null);
        // The id is read from the group info after the upload, not from the callback.
        return ModelUtilities.getGroupInfo(group).getWallpaperId();
    }

    private static Bitmap loadWallpaper(Group group, String wallpaperId) {
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        // The width 40, height 20 and the 0 are passed as given; the wait ends once a bitmap
        // arrives.
        new WallpaperService().loadWallpaper(group, wallpaperId, 40, 20, 0, (result, error) -> {
            assertNull(error);
            bitmap.set(result);
        });
        AppState.idleUntil(() -> bitmap.get() != null);
        return bitmap.get();
    }
}
