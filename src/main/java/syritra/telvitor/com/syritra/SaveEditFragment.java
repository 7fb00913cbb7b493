/*
 * Fragment for entering a name and saving it as a new person in the current group. buildSections
 * adds the name field. The save action reads the form and builds a Person with that name and its
 * initials, then saves it to the group captured in onCreate. The saving flag blocks repeat saves
 * until SaveResultCallback clears it, which then either finishes the activity or passes the error
 * to showError. Errors are displayed only while the fragment is resumed.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.groupedlist.GroupedListFragment;
import app.groupedlist.SectionFactory;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

public class SaveEditFragment extends GroupedListFragment {

    // Errors are only shown while this is set.
    private boolean resumed = false;

    /**
     * Package-visible so SaveResultCallback can reset it; it is set only when a save starts.
     */
    boolean saving = false;

    private Group group;

    /**
     * Must be set before the save action runs, since its text is read there.
     */
    EditTextRowItem form;

    @Override
    public void onPause() {
        // Cleared before super.onPause() so that errors arriving during it are not shown.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set only after super.onResume() has completed.
        resumed = true;
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        factory.build(new NameFieldCallback(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save_edit_done, menu);

        // Hides every inflated item except action_save.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != R.id.action_save) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        // The up button finishes the activity without saving.
        case android.R.id.home:
            getActivity().finish();
            return true;
        case R.id.action_save:
            // A second tap while a save is pending is consumed and ignored.
            if (!saving) {
                saving = true;

                Person person = new Person();
                String name = form.getText();
                person.setName(name);

                // The initials of the entered name are stored with the person.
                String initials = ModelUtilities.getInitials(name);
                person.setInitials(initials);

                // Uses the group captured in onCreate; the result comes back through
                // SaveResultCallback.
                group.saveObject(person, new SaveResultCallback(this));
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Read once at creation, so a later change of the current group does not redirect this
        // fragment's save.
        group = GroupsCenter.getInstance().getCurrentGroup();
    }

    void showError(AppException exception) {
        // When the fragment is not resumed, the error is dropped, not queued.
        if (resumed) {
            exception.show(getActivity(), getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The pre-draw listener is registered only when the superclass returned a view.
        if (rootView != null) {
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.addOnPreDrawListener(new FragmentPreDrawListener(this, rootView));
        }

        return rootView;
    }
}
