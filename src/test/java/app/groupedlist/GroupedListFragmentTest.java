/*
 * Checks, under Robolectric, that a GroupedListFragment hides an item added after its view exists
 * behind a More button, and shows the item once that button is clicked. The fragment is attached
 * to a real FragmentActivity, and the main looper is drained after each step. labels reads the
 * visible button texts in child order.
 */
package app.groupedlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupedListFragmentTest {

    private static class Row extends ButtonItem {
        @Override
        public String getLabel() {
            // The label the expanded list is expected to show.
            return "Extra";
        }

        @Override
        public void onClicked() {
        }
    }

    /** A list with one row and nothing in its disclosure when its view is built. */
    public static class OneRowList extends GroupedListFragment {
        final Row row = new Row();

        @Override
        protected void buildSections(SectionFactory factory) {
            factory.build(new ItemListSource(this, Collections.singletonList(row)));
        }
    }

    @Test
    public void itemAddedToTheDisclosureAfterTheViewIsBuiltCanBeShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OneRowList list = new OneRowList();
        // commitNow attaches the fragment synchronously, so its view is built before addItem runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.addItem(list.row);
        // Runs the tasks queued on the paused main looper, so the list shows the change before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("More"), labels(list.getRecyclerView()));

        list.getRecyclerView().findViewById(R.id.grouped_list_button).performClick();
        // Advances the looper clock by one second, so delayed work posted by the click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Extra"), labels(list.getRecyclerView()));
    }

    private static List<String> labels(RecyclerView view) {
        List<String> labels = new ArrayList<>();
        // Every child must hold the button: for a child without one, findViewById returns null and
        // getText throws.
        for (int i = 0; i < view.getChildCount(); i++)
            labels.add(((Button) view.getChildAt(i).findViewById(R.id.grouped_list_button)).getText().toString());
        return labels;
    }
}
