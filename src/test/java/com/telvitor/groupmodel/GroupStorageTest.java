/*
 * Exercises the group model's storage in Robolectric's files dir: a group record reopened from its
 * directory, offline groups made through GroupsCenter and read back by a second init, removal of a
 * group's files, FileHub's save, load and delete round trip, refused and accepted saves with their
 * notifications, and a main-thread save while a worker waits on the same OperationQueue. Each test
 * registers Note before it and removes it after, and every async call is driven to its callback
 * with ChainTest.runMainUntil.
 */
package com.telvitor.groupmodel;

import static com.telvitor.groupmodel.ChainTest.runMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupStorageTest {

    /**
     * Smallest model class the tests need, declaring "text" and "tags"; its type name "Note" is
     * also the key of its queue in group.taskQueues.
     */
    public static class Note extends ModelObject {
        @Override
        public List<String> getDeclaredKeys() { return Arrays.asList("text", "tags"); }

        @Override
        public String getTypeName() { return "Note"; }
    }

    /**
     * Validator with empty methods, passed to every GroupsCenter.init in this class.
     */
    private static final CodeValidator ANY_CODE = new CodeValidator() {
        @Override public void onInvalidCode() {}
        @Override public void validate(String code) {}
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the errors GroupsCenter.init reports; tests that reload groups assert it stays
     * empty.
     */
    private final List<ModelException> loadErrors = new ArrayList<>();

    @Before
    public void registerModel() {
        Group.registerModel(Note.class);
    }

    @After
    public void unregisterModel() {
        // Group.modelClasses is static and outlives the test, so the class added in registerModel
        // is taken out here.
        Group.modelClasses.remove(Note.class);
    }

    private static Note note(String text) {
        Note note = new Note();
        note.set("text", text);
        return note;
    }

    /**
     * Saves through the group, runs the main looper until the callback fires and returns its
     * error, null on success.
     */
    private static ModelException save(Group group, Note note) throws InterruptedException {
        AtomicReference<ModelException> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        group.saveObject(note, e -> { error.set(e); done.set(true); });
        runMainUntil(done);
        return error.get();
    }

    /**
     * Initialises GroupsCenter afresh, then creates an offline group holding the one note and
     * fails the test on any error.
     */
    private Group createOffline(Note initial) throws InterruptedException {
        GroupsCenter.init(app, ANY_CODE, loadErrors::add);
        AtomicReference<Group> created = new AtomicReference<>();
        AtomicReference<ModelException> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        GroupsCenter.getInstance().createLocalGroup(null, Collections.singletonList(initial),
                (group, e) -> { created.set(group); error.set(e); done.set(true); });
        runMainUntil(done);
        assertNull(error.get());
        return created.get();
    }

    @Test
    public void groupRecordKeepsTheServerCodesAcrossReopening() throws Exception {
        File root = new File(app.getFilesDir(), "coded.mtg");
        assertTrue(root.mkdirs());
        // GroupCodes is an inner class, so a CloudGateway instance is needed to build it; the four
        // strings come back from the four getters asserted below.
        CloudGateway.GroupCodes codes = CloudGateway.getInstance().new GroupCodes("SHORT1", "SYNC1234", "LONG-CODE", "obj42");
        // As FinishCreationStep does, the class stores are written once the group is built.
        new Group(root, true, codes).taskQueues.values().forEach(OperationQueue::persistData);

        // open gets only the directory, so everything asserted next must come from what was
        // written there.
        Group reopened = Group.open(root);

        assertEquals("SHORT1", reopened.getCode());
        assertEquals("SYNC1234", reopened.getSyncCode());
        assertEquals("LONG-CODE", reopened.getOwnerId());
        assertEquals("obj42", reopened.getAdminId());
        // A directory that was never created makes open throw IOException.
        assertThrows(IOException.class, () -> Group.open(new File(app.getFilesDir(), "missing.mtg")));
    }

    @Test
    public void offlineGroupCreatedThroughGroupsCenterLoadsBackFromDisk() throws Exception {
        Group group = createOffline(note("rent"));
        assertSame(group, GroupsCenter.getInstance().getCurrentGroup());
        assertNull(group.getSyncCode());
        // Kept to check that the note's global id survives the reload.
        String globalId = group.getObjects(Note.class).get(0).getGlobalId();
        assertNotNull(globalId);

        // The second init reads the groups from disk, so the checks below compare by group id,
        // note text and global id.
        GroupsCenter.init(app, ANY_CODE, loadErrors::add);

        Group loaded = GroupsCenter.getInstance().getCurrentGroup();
        assertEquals(group.getGroupId(), loaded.getGroupId());
        List<Note> notes = loaded.getObjects(Note.class);
        assertEquals(1, notes.size());
        assertEquals("rent", notes.get(0).get("text"));
        assertEquals(globalId, notes.get(0).getGlobalId());
        assertTrue(loadErrors.isEmpty());
    }

    @Test
    public void removedGroupIsDeletedFromDisk() throws Exception {
        Group group = createOffline(note("rent"));

        GroupsCenter.getInstance().removeGroup(group);

        assertNull(GroupsCenter.getInstance().getCurrentGroup());
        // The removal may finish off this thread: waits up to 500 rounds of 10 ms for the root
        // directory to go before reloading.
        for (int i = 0; i < 500 && group.directories.rootDir.exists(); i++) {
            Thread.sleep(10);
        }
        GroupsCenter.init(app, ANY_CODE, loadErrors::add);
        assertTrue(GroupsCenter.getInstance().getGroups().isEmpty());
        assertTrue(loadErrors.isEmpty());
    }

    @Test
    public void offlineFileHubSavesLoadsAndDeletesAFile() throws Exception {
        FileHub hub = new FileHub(new File(app.getFilesDir(), "files"), false);
        AtomicReference<String> dataId = new AtomicReference<>();
        AtomicBoolean saved = new AtomicBoolean();
        // save reports the id under which the bytes were stored; load below needs that id along
        // with the name.
        hub.save("wallpaper", "picture".getBytes("UTF-8"), new ProgressResultCallback<String>() {
            @Override public void onProgress(int progress) {}
            @Override public void onResult(String id, ModelException error) { assertNull(error); dataId.set(id); saved.set(true); }
        });
        runMainUntil(saved);

        AtomicReference<String> loaded = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // load both calls back with the converted value and returns a PendingLoad whose
        // resolve(1000) gives the same string again.
        FileHub.PendingLoad<String> resolver = hub.load("wallpaper", dataId.get(), data -> new String(data, "UTF-8"),
                (text, error) -> { assertNull(error); loaded.set(text); done.set(true); });
        runMainUntil(done);
        assertEquals("picture", loaded.get());
        assertEquals("picture", resolver.resolve(1000));

        AtomicBoolean deleted = new AtomicBoolean();
        hub.delete("wallpaper", error -> { assertNull(error); deleted.set(true); });
        runMainUntil(deleted);
        // After delete, no local file remains for that name.
        assertFalse(hub.localFile("wallpaper").exists());
    }

    @Test
    public void saveRefusesUnstorableValuesAndNotifiesAcceptedOnes() throws Exception {
        Group group = createOffline(note("first"));
        List<ChangeNotification> heard = new ArrayList<>();
        group.getNotificationHub(Note.class).register(heard::add);

        Note bad = note("float tag");
        // A float inside the tags list is refused with an Internal error; the group then still
        // counts one note and no notification has been heard.
        bad.set("tags", new ArrayList<Object>(Collections.singletonList(1.5f)));
        ModelException refused = save(group, bad);
        assertNotNull(refused);
        assertEquals(ModelException.ErrorKind.Internal, refused.getKind());
        assertEquals(1, group.countObjects(Note.class));
        assertTrue(heard.isEmpty());

        Note good = note("second");
        // An accepted save gives exactly one Local notification whose created set holds only the
        // new note's global id.
        assertNull(save(group, good));
        assertEquals(2, group.countObjects(Note.class));
        assertEquals(1, heard.size());
        assertEquals(ChangeNotification.NotificationSource.Local, heard.get(0).getSource());
        assertEquals(Collections.singleton(good.getGlobalId()), heard.get(0).getCreated());
    }

    @Test
    public void mainThreadSavesWhileAWorkerWaitsOnTheSameQueue() throws Exception {
        Group group = createOffline(note("first"));
        // Queues are keyed by the class's type name, here "Note".
        OperationQueue<GroupStore.SyncMetadata> queue = group.taskQueues.get("Note");
        AtomicBoolean read = new AtomicBoolean();
        // As a class sync does: a worker waits for a read that runs on the main thread.
        Thread worker = new Thread(() -> queue.enqueueRead(true, meta -> read.set(true)));
        worker.start();
        // Waits until the worker is parked in WAITING, so the save below starts while the worker's
        // read is still pending on the queue.
        while (worker.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }

        // The save has to complete while the worker waits; join bounds the wait for the worker at
        // 5 s.
        assertNull(save(group, note("second")));
        worker.join(5000);

        assertTrue(read.get());
        assertEquals(2, group.countObjects(Note.class));
    }
}
