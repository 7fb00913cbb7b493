/*
 * A JUnit rule with helpers for the app's tests: before() prepares the server, permissions,
 * install time and a temporary installs directory, after() and restart() drain the main looper
 * with settle() and then call reset(), which clears static fields by reflection. The other helpers
 * create, look up and join groups through GroupsCenter, start activities and wait with idleUntil,
 * which both runs the looper and sleeps so that background threads can post their results.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.parse.ParseTestAccess;
import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ModelObject;
import com.telvitor.groupmodel.ResultCallback;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;
import java.util.Collection;
import java.util.Map;

import syritra.standin.ParseServerStandIn;

/**
 * Robolectric keeps static state between the tests of one run (Parse's plugins, the app's and the
 * model's singletons and listener lists), while it creates the application anew for each test. As a
 * rule, this starts the server stand-in before a test and resets that state after it, so that the
 * next test's App starts as on a fresh process; restart() does the same within a test, on the same
 * files, as a restart of the app, and switchInstall() as the same app on another device.
 */
public class AppState extends ExternalResource {

    /**
     * Temporary directory holding the set-aside data dirs, one subdirectory per install name; made
     * anew in before().
     */
    private static File installs;
    /**
     * Name of the install whose files are now in the app's data dir; "first" at the start of each
     * test.
     */
    private static String currentInstall;

    @Override
    protected void before() throws IOException {
        ParseServerStandIn.start(RuntimeEnvironment.getApplication());
        // A device grants the manifest's normal permissions at install; Robolectric only on request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        installedNow();
        installs = Files.createTempDirectory("installs").toFile();
        currentInstall = "first";
    }

    /** A device stamps the package's install time at install; Robolectric leaves it at 0 (1970). */
    public static void installedNow() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
    }

    @Override
    protected void after() {
        settle();
        reset();
    }

    /**
     * Lets the app's work in flight (a sync that an activity's start began, say) end before its
     * state is reset: that work posts its steps to the main looper, which runs until nothing has
     * come for about 200 ms. Left running, a step could land in the next test's start, on Parse
     * reset.
     */
    private static void settle() {
        // A round that found work sets quiet to 0 and the loop's step makes it 1, so 19 more idle
        // rounds of 10 ms must follow before the loop ends.
        for (int quiet = 0; quiet < 20; quiet++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that the callers need no throws clause.
                throw new AssertionError(e);
            }
        }
    }

    /** Ends the running app's process state and starts App again on the same files. */
    public static App restart() {
        return restart(null);
    }

    /**
     * Acts as a second device: the app's files, preferences and caches are set aside under the
     * current install's name, those of the named install (none the first time) take their place,
     * and App starts on them.
     */
    public static App switchInstall(String name) {
        return restart(name);
    }

    private static App restart(String install) {
        // The cast fails with ClassCastException under any application other than App.
        App app = (App) RuntimeEnvironment.getApplication();
        settle();
        // onCreate below runs again on this same application object, so the callbacks held in
        // app.lifecycleCallbacks are taken off first.
        app.unregisterActivityLifecycleCallbacks(app.lifecycleCallbacks);
        reset();
        // Files move only for a named install other than the current one; restart() and a switch
        // to the current name keep the data dir as it is.
        if (install != null && !install.equals(currentInstall)) {
            // The data dir's children go under installs/<current>, then the named install's come
            // back; the first time that install has no directory, move returns at once and the
            // data dir stays empty.
            move(app.getDataDir(), new File(installs, currentInstall));
            move(new File(installs, install), app.getDataDir());
            // ContextImpl's static preferences cache is dropped so that preferences are read from
            // the swapped files, not the ones still held in memory.
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(App.class.getClassLoader(), "android.app.ContextImpl"), "sSharedPrefsCache", null);
            currentInstall = install;
        }
        app.onCreate();
        return app;
    }

    private static void move(File from, File to) {
        // Moves by renaming each child, not by copying; a source that doesn't exist leaves nothing
        // to move, and a failed rename throws.
        to.mkdirs();
        File[] children = from.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (!child.renameTo(new File(to, child.getName())))
                throw new IllegalStateException("could not move " + child);
        }
    }

    /**
     * Runs the main looper, with its clock going at about the real pace so that background work
     * keeps up with the app's timeouts, until the condition holds or 20 s have passed.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The condition is checked before each round, so one that already holds returns without
        // running the looper at all.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Creates a group through GroupsCenter as CreateGroupActivity builds it (offline through
     * createLocalGroup, online through createGroup) and returns it once it is added.
     */
    public static Group createGroup(boolean online, String name, String... persons) {
        // The first object is a GroupInfo with the name, EUR as default currency and
        // CurrencyCenter's current rates, followed by one Person per name with initials from
        // ModelUtilities.
        GroupInfo info = new GroupInfo();
        info.setName(name);
        info.setDefaultCurrencyCode("EUR");
        info.setCurrencyRates(CurrencyCenter.getInstance().getRates());
        List<ModelObject> objects = new ArrayList<>();
        objects.add(info);
        for (String personName : persons) {
            Person person = new Person();
            person.setName(personName);
            person.setInitials(ModelUtilities.getInitials(personName));
            objects.add(person);
        }
        AtomicReference<Group> created = new AtomicReference<>();
        AtomicReference<ModelException> error = new AtomicReference<>();
        // The callback only records; idleUntil below runs the looper until either the group or the
        // error is set.
        ResultCallback<Group> callback = (group, e) -> {
            created.set(group);
            error.set(e);
        };
        if (online) GroupsCenter.getInstance().createGroup(new CancelToken(), objects, callback);
        else GroupsCenter.getInstance().createLocalGroup(new CancelToken(), objects, callback);
        idleUntil(() -> created.get() != null || error.get() != null);
        // A reported error fails the test, carrying that error.
        if (error.get() != null) throw new AssertionError(error.get());
        return created.get();
    }

    /** The group's person of that name. */
    public static Person person(Group group, String name) {
        for (Person person : group.getObjects(Person.class))
            if (name.equals(person.getName())) return person;
        // No person of that name fails the test with the name as its message.
        throw new AssertionError(name);
    }

    /** Starts the activity that from has just started, which must be of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's list, so each started activity
        // is taken once; its class must match before the activity is built with that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs a model call and waits until its callback reports success. */
    public static void done(Consumer<ErrorCallback> call) {
        assertNull(outcome(call));
    }

    /** Runs a model call and returns the error its callback reports, null on success. */
    public static ModelException outcome(Consumer<ErrorCallback> call) {
        AtomicReference<ModelException> error = new AtomicReference<>();
        // Counts calls because on success the error stays null, which alone can't tell a finished
        // call from one still pending.
        AtomicInteger calls = new AtomicInteger();
        call.accept(e -> {
            error.set(e);
            calls.incrementAndGet();
        });
        idleUntil(() -> calls.get() > 0);
        return error.get();
    }

    /** Looks the code up through GroupsCenter, as JoinGroupActivity does, and returns its error. */
    public static ModelException lookup(String code) {
        // lookupGroup's group result is dropped; only its error is passed on to outcome.
        return outcome(callback -> GroupsCenter.getInstance().lookupGroup(new CancelToken(), code, (group, e) -> callback.onError(e)));
    }

    /** Joins by the code and returns the group, which is then the current one. */
    public static Group join(String code) {
        assertNull(lookup(code));
        return GroupsCenter.getInstance().getCurrentGroup();
    }

    /** A mail app on the device, so that the app's feedback mail can be sent. */
    public static void resolveMail() {
        // Registers one activity for a SENDTO mailto intent with the package manager's shadow, so
        // that resolving that intent finds a mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")), mail);
    }

    /**
     * Clears every static the app and model keep: Parse, the billing client, the BillingManager
     * and GroupsCenter singletons, then the listed static maps and lists, which are emptied in
     * place rather than replaced.
     */
    static void reset() {
        ParseTestAccess.reset();
        BillingClient.resetForTest();
        set(BillingManager.class, "instance", null);
        set(GroupsCenter.class, "instance", null);
        clear(Group.class, "modelClasses");
        clear(ModelException.class, "listeners");
        clear(EntryNewsTracker.class, "newsListeners");
        clear(EntryNewsTracker.class, "trackers");
        clear(BalanceCache.class, "instances");
        clear(EditingContext.class, "contexts");
        clear(PermanentAlerts.class, "listeners");
        // The built-in categories are made once, by the class's static block, with the names
        // of the app of that time: made again for the next app.
        ExpenseEntry.Category.all = new ArrayList<>();
        for (ExpenseEntry.Category.CategoryType type : ExpenseEntry.Category.CategoryType.values()) {
            if (type != ExpenseEntry.Category.CategoryType.Custom && type != ExpenseEntry.Category.CategoryType.Unknown)
                ExpenseEntry.Category.all.add(new ExpenseEntry.Category(type));
        }
        RootActivity.lastJoinTime = null;
        // FileProvider's static cache is emptied as well, so its entries are built again for the
        // next app.
        clear(FileProvider.class, "sCache");
        // A snackbar left showing by the last test would hold back every later one: its timeout
        // went with the last test's looper.
        try {
            set(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks only at fields declared on the owner itself, not its superclasses, and opens the field
     * to reflection; a missing name throws IllegalStateException, so a renamed field fails the
     * reset at once.
     */
    private static Field field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            // The receiver is null, so the field must be static.
            field(owner, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name) {
        try {
            // The static value must be a Map or a Collection: anything else fails the cast with
            // ClassCastException, and a null field fails with NullPointerException.
            Object value = field(owner, name).get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else ((Collection<?>) value).clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
