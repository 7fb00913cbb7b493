package syritra.telvitor.com.syritra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.parse.ParseTestAccess;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import syritra.standin.ParseServerStandIn;

/**
 * Robolectric keeps static state between the tests of one run (Parse's plugins, the app's and the
 * model's singletons and listener lists), while it creates the application anew for each test. As a
 * rule, this starts the server stand-in before a test and resets that state after it, so that the
 * next test's App starts as on a fresh process; restart() does the same within a test, on the same
 * files, as a restart of the app.
 */
public class AppState extends ExternalResource {

    @Override
    protected void before() {
        ParseServerStandIn.start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        reset();
    }

    /** Ends the running app's process state and starts App again on the same files. */
    public static App restart() {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterActivityLifecycleCallbacks(app.lifecycleCallbacks);
        reset();
        app.onCreate();
        return app;
    }

    static void reset() {
        ParseTestAccess.reset();
        BillingClient.resetForTest();
        set(BillingManager.class, "instance", null);
        set(GroupsCenter.class, "instance", null);
        clear(Group.class, "modelClasses");
        clear(ModelException.class, "listeners");
        clear(EntryNewsTracker.class, "newsListeners");
        clear(EntryNewsTracker.class, "trackers");
        clear(GroupInfoCache.class, "instances");
        clear(EditingContext.class, "contexts");
        clear(PermanentAlerts.class, "listeners");
        ExpenseEntry.Category.all = null;
        RootActivity.lastJoinTime = null;
    }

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
            field(owner, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Object value = field(owner, name).get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else ((Collection<?>) value).clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
