package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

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

        GroupInfo info = new GroupInfo();
        info.setName("Road trip");
        info.setDefaultCurrencyCode("EUR");
        info.setCurrencyRates(CurrencyCenter.getInstance().getRates());
        Person person = new Person();
        person.setName("Ann");
        person.setInitials(ModelUtilities.getInitials("Ann"));
        AtomicReference<ModelException> error = new AtomicReference<>();
        AtomicReference<Group> created = new AtomicReference<>();
        GroupsCenter.getInstance().joinGroup(new CancelToken(), Arrays.asList(info, person), (group, e) -> {
            created.set(group);
            error.set(e);
        });
        while (created.get() == null && error.get() == null)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertNull(error.get());

        AppState.restart();
        RootActivity second = Robolectric.buildActivity(RootActivity.class).setup().get();
        TextView title = second.findViewById(R.id.tab_bar_title);
        assertEquals("Road trip", title.getText().toString());
    }
}
