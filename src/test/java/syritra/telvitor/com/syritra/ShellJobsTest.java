package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @Rule
    public final AppState appState = new AppState();

    private static Fragment content(RootActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    @Test
    public void noGroupsScreenOpensCreateAndJoin() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        Fragment noGroups = content(activity);
        noGroups.requireView().findViewById(R.id.no_groups_create).performClick();
        assertEquals(CreateGroupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        noGroups.requireView().findViewById(R.id.no_groups_join).performClick();
        assertEquals(JoinGroupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
