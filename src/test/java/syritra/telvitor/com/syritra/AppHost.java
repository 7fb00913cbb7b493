/*
 * Drives one start of the app from start(): the install time is stamped before the launcher
 * activity is built, GroupsCenter's loading is awaited through AppState.idleUntil, and then the
 * visible view tree is walked for its texts and drawn into a PNG. It uses AppState's helpers
 * without its rule, so no static state is reset afterwards.
 */
package syritra.telvitor.com.syritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitor.groupmodel.GroupsCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import syritra.standin.ParseServerStandIn;

/**
 * The app's start on this machine, with Robolectric as its Android host: `mvn -q test -Dtest=AppHost`.
 * It starts the Parse server stand-in where the settings point and stamps the install time as a
 * device does; Robolectric creates the application
 * named in the manifest (App); then it launches the manifest's launcher activity, waits until the
 * groups are loaded, prints the texts the screen shows and writes target/screen.png when the
 * machine can draw one. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        ParseServerStandIn.start(RuntimeEnvironment.getApplication());
        AppState.installedNow();
        // The activity comes from the package manager's launch intent, so the manifest decides
        // which class is started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits until the GroupsCenter singleton exists and is initialized; one more idle then
        // runs what that loading posted.
        AppState.idleUntil(() -> GroupsCenter.getInstance() != null && GroupsCenter.getInstance().isInitialized());
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        printTexts(root);
        screenshot(root, new File("target/screen.png"));
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    private static void screenshot(View root, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Width and height are kept at least 1, since createBitmap rejects zero sizes, which a
            // view that was never laid out has.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (IOException | RuntimeException | LinkageError e) {
            System.out.println("No screenshot: this machine can't draw one (" + e + ")");
        }
    }
}
