/*
 * Shows and edits one Person held by an EditingContext, whose key reaches the activity through the
 * Intent that createIntent builds. onCreate looks the context up, sets up the toolbar and title
 * editor, and adds PersonFragment once. Between onStart and onStop the activity is registered as
 * the context's EditingListener, so the context can switch editing on or off, ask for
 * applyChanges, and report save or delete results. The dirty flag decides whether Edit or Done is
 * visible in the menu. The context is disposed only when the activity is finishing.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PersonActivity extends AppCompatActivity implements EditingListener {

    private View rootView;
    private EditingContext editingContext;
    private EditText titleEdit;
    TextView titleView;
    /**
     * True only between onResume and onPause; error display and focus requests are skipped outside
     * that window.
     */
    private boolean resumed = false;
    /**
     * The menu item fields stay null until onCreateOptionsMenu runs, so updateMenuItems must not
     * touch them before this is set.
     */
    private boolean menuCreated = false;
    private MenuItem editMenuItem;
    private MenuItem doneMenuItem;

    /**
     * Outside the resumed window the error is dropped rather than queued.
     */
    private void showErrorIfResumed(AppException cause) {
        if (resumed && rootView != null) {
            cause.show(this, rootView);
        }
    }

    private Person getPerson() {
        // Assumes the context's object is a Person, as createIntent starts it with one; any other
        // type throws ClassCastException here.
        return (Person)editingContext.getObject();
    }

    private void updateMenuItems() {
        if (!menuCreated) {
            return;
        }
        // Dirty shows Done and hides Edit; clean does the reverse, so exactly one of the two is
        // visible.
        boolean dirty = editingContext.isDirty();
        doneMenuItem.setVisible(dirty);
        editMenuItem.setVisible(!dirty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        rootView = findViewById(R.id.person_root);
        // The extra name must match the one written in createIntent, or the lookup gets a null
        // key.
        editingContext = EditingContext.get(getIntent().getStringExtra("PersonActivity.editing_context"));

        Toolbar toolbar = findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
        Resources resources = getResources();
        toolbarParams.height = resources.getDimensionPixelSize(R.dimen.condensed_object_toolbar_height);
        toolbar.setLayoutParams(toolbarParams);

        ImageView iconView = findViewById((R.id.object_icon_view));
        iconView.setImageResource(R.drawable.ic_person_large);

        titleEdit = findViewById(R.id.object_title_edit_text);
        titleView = findViewById(R.id.object_title_text_view);
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // The watcher is only attached when the layout provides a read-only title view.
        if (titleView != null) {
            titleEdit.addTextChangedListener(new TitleTextWatcher(this));
        }
        // Set after the watcher is attached, so the watcher also sees the initial name.
        titleEdit.setText(getPerson().getName());

        FragmentManager manager = getSupportFragmentManager();
        // On recreation the FragmentManager restores the existing fragment into the container;
        // adding another would stack a duplicate.
        if (manager.findFragmentById(R.id.person_fragment_container) == null) {
            Fragment personFragment = PersonFragment.newInstance(editingContext);
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(R.id.person_fragment_container, personFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save_edit_done, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        doneMenuItem = menu.findItem(R.id.action_done);
        MenuItem saveMenuItem = menu.findItem(R.id.action_save);
        // Only Edit and Done are used on this screen, so Save is always hidden.
        saveMenuItem.setVisible(false);
        menuCreated = true;
        // Applies the current dirty state now that the items exist, since earlier calls returned
        // early.
        updateMenuItems();
        return true;
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false for a configuration change, so the context survives and the
        // recreated activity finds it again by the same key.
        if (isFinishing()) {
            // Release the editing context once the activity is finishing
            editingContext.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (item == doneMenuItem) {
            // Finish editing
            editingContext.commit();
            return true;
        } else if (item == editMenuItem) {
            // Edit again
            editingContext.setDirty(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dirty changes made while stopped were not delivered, so the views are resynced from the
        // current state.
        editingContext.addListener(this);
        setEditable(editingContext.isDirty());
    }

    @Override
    protected void onStop() {
        editingContext.removeListener(this);
        super.onStop();
    }

    public static Intent createIntent(Context context, Person person) {
        // The new context is tied to the person and its group; the activity owns it and disposes
        // it in onDestroy once finishing.
        String editingContextKey = EditingContext.start(person, person.getGroup());
        Intent intent = new Intent(context, PersonActivity.class);
        intent.putExtra("PersonActivity.editing_context", editingContextKey);
        return intent;
    }

    private void setEditable(boolean shouldBeEditable) {
        // When not editable the EditText is hidden, disabled and unfocusable, and the read-only
        // title view is shown in its place.
        if (titleEdit != null) {
            titleEdit.setVisibility(shouldBeEditable ? View.VISIBLE : View.GONE);
            titleEdit.setEnabled(shouldBeEditable);
            titleEdit.setFocusable(shouldBeEditable);
            titleEdit.setFocusableInTouchMode(shouldBeEditable);
        }
        if (titleView != null) {
            titleView.setVisibility(shouldBeEditable ? View.GONE : View.VISIBLE);
        }

        updateMenuItems();
    }

    // From EditingListener
    @Override
    public void setEditing(boolean editing) {
        setEditable(editing);
        // For example, with "Ann Lee" in the field the cursor lands at index 7, after the last
        // letter.
        if (editing && resumed && !titleEdit.isFocused()) {
            titleEdit.requestFocus();
            String title = titleEdit.getText().toString();
            titleEdit.setSelection(title.length());
        }
    }

    @Override
    public void showSaveResult(AppException cause) {
        if (cause != null) {
            showErrorIfResumed(cause);
        } else {
            // A successful save clears the dirty flag so the screen returns to viewing.
            editingContext.setDirty(false);
        }
    }

    @Override
    public void showDeleteResult(AppException cause) {
        if (cause != null) {
            showErrorIfResumed(cause);
        } else {
            finish();
        }
    }

    @Override
    public void applyChanges() {
        String title = titleEdit.getText().toString();
        // Only the name and the initials derived from it by ModelUtilities.getInitials are written
        // to the Person.
        String key = ModelUtilities.getInitials(title);

        getPerson().setName(title);
        getPerson().setInitials(key);
    }
}
