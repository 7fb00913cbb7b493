/*
 * Checks a fresh install's first screen, NoGroupsFragment with its create and join buttons, then
 * creates an offline group, restarts the app on the same files and expects the tab bar to show the
 * group's name.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final AppState appState = new AppState();

    @Test
    public void freshInstallShowsNoGroupsThenTheGroupAfterRestart() {
        RootActivity first = Robolectric.buildActivity(RootActivity.class).setup().get();
        Fragment content = first.getSupportFragmentManager().findFragmentById(R.id.root_content);
        assertTrue(content instanceof NoGroupsFragment);
        assertNotNull(content.getView().findViewById(R.id.no_groups_create));
        assertNotNull(content.getView().findViewById(R.id.no_groups_join));

        AppState.createGroup(false, "Road trip", "Ann");

        // The second activity can only show "Road trip" if the restarted App loaded the group from
        // disk.
        AppState.restart();
        RootActivity second = Robolectric.buildActivity(RootActivity.class).setup().get();
        TextView title = second.findViewById(R.id.tab_bar_title);
        assertEquals("Road trip", title.getText().toString());
    }
}
