/*
 * Shows, creates and edits one expense or payment entry. The static builders prepare an
 * ExpenseEntry: a new one is unlocked and an existing one is locked. They register it with
 * EditingContext.start and put only the returned id in the intent, and onCreate looks the context
 * up again by that id. The context's dirty flag serves as edit mode: refresh uses it to pick
 * between the title field and the title text, to show the category button and to choose the menu
 * items. The activity listens to the context only between onStart and onStop, learns save and
 * delete outcomes through showSaveResult and showDeleteResult, and disposes of the context only
 * when finishing.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import java.util.Date;

import app.groupedlist.ui.util.ComponentUtils;
import app.util.helpers.KeyboardHelper;

public class EntryActivity extends AppCompatActivity implements EditingListener {
    /**
     * Package-visible so CategoryClickListener can pass it to the category picker.
     */
    EditingContext editingContext;
    private View rootView;
    /**
     * Set once in onCreate. It decides between the save item and the done/edit items, and whether
     * a successful save closes the screen.
     */
    private boolean newEntry;
    private MenuItem saveMenuItem;
    private MenuItem doneMenuItem;
    private MenuItem editMenuItem;
    /**
     * True between onResume and onPause. Errors are shown only while it is set, and the title
     * field gets focus at most once per resume.
     */
    private boolean focusRequested = false;
    /**
     * Title typed while editing, captured in onSaveInstanceState. While editing, updateTitle
     * prefers it to the entry's title when it is non-empty.
     */
    private String savedTitle = null;
    /**
     * updateMenu does nothing until onCreateOptionsMenu has found the menu items.
     */
    private boolean menuCreated = false;
    View categoryButton;
    private CategoryView categoryView;
    EditText titleEditText;
    TextView titleTextView;

    /**
     * Only for entries that already exist: a null or new entry throws IllegalArgumentException,
     * and new entries go through createNewIntent.
     */
    public static Intent createIntent(Context context, ExpenseEntry entry) {
        if (!(entry != null && !entry.isNew())) {
            throw new IllegalArgumentException("Received no or a new entry");
        }
        return buildIntent(context, entry, null);
    }

    public static Intent createNewIntent(Context context, ExpenseEntry.EntryType entryType) {
        return buildIntent(context, null, entryType);
    }

    /**
     * New entries take the current group and that group's currency; existing entries use their own
     * group. A missing group throws IllegalStateException before any context is started.
     */
    private static Intent buildIntent(Context context, ExpenseEntry entry, ExpenseEntry.EntryType entryType) {
        if (entry == null) {
            entry = new ExpenseEntry();
            entry.setLocked(false);
        } else {
            entry.setLocked(true);
        }
        boolean isCreating = entry.isNew();
        Group group = null;
        if (isCreating) {
            group = GroupsCenter.getInstance().getCurrentGroup();
            entry.setType(entryType);
            entry.setCurrencyCode(ModelUtilities.getCurrencyCode(group));
        } else {
            group = entry.getGroup();
        }
        if (group == null) {
            throw new IllegalStateException("Did not find group for " + (isCreating ? "new" : "existing") + " entry");
        }
        // The context is registered before the intent is built, because the intent carries only
        // its id.
        String id = EditingContext.start(entry, group);
        Intent intent = new Intent(context, EntryActivity.class);
        intent.putExtra("syritra.telvitor.com.syritra.context_id", id);
        // Creation time in milliseconds; getCreationTime returns 0 when the extra is missing.
        intent.putExtra("syritra.telvitor.com.syritra.intent_creation_time", new Date().getTime());
        return intent;
    }

    public String getContextId() {
        return getIntent().getStringExtra("syritra.telvitor.com.syritra.context_id");
    }

    public long getCreationTime() {
        return getIntent().getLongExtra("syritra.telvitor.com.syritra.intent_creation_time", 0);
    }

    @Override
    public void applyChanges() {
        if (titleEditText != null) {
            // Payments keep no typed title. Line breaks become spaces so the title stays on one
            // line, so "Dinner\nout" is stored as "Dinner out".
            if (!getEntry().isPayment()) {
                String title = titleEditText.getText().toString();
                title = title.replace("\n", " ").replace("\r", " ");
                getEntry().setTitle(title);
                // The typed title is now the entry's own, so a later edit starts from it.
                savedTitle = null;
            }
        }
    }

    private ExpenseEntry getEntry() {
        return (ExpenseEntry) editingContext.getObject();
    }

    /**
     * Errors that arrive while the screen is paused, or before the root view exists, are dropped.
     */
    private void presentError(AppException error) {
        if (focusRequested && rootView != null) {
            error.show(this, rootView);
        }
    }

    /**
     * The button is made visible at alpha 0 first so that it can fade in. HideViewRunnable
     * receives the final state and runs either when the fade ends or at once.
     */
    private void animateVisibility(boolean animated) {
        if (categoryButton != null) {
            boolean isEdit = editingContext.isDirty();
            boolean showsCategory = editingContext.isDirty() && !getEntry().isPayment();
            if (categoryButton.getVisibility() != View.VISIBLE) {
                categoryButton.setVisibility(View.VISIBLE);
                categoryButton.setAlpha(0f);
            }
            Runnable hideRunnable = new HideViewRunnable(this, showsCategory, isEdit);
            if (animated) {
                categoryButton.animate()
                        .alpha(showsCategory ? 1f : 0f)
                        .setListener(new AnimationEndListener(this, hideRunnable));
            } else {
                hideRunnable.run();
            }
        }
    }

    private void updateCategory() {
        if (categoryView != null) {
            ExpenseEntry.Category category = getEntry().getCategory();
            // The category view is hidden when the entry has no category.
            categoryView.setVisibility(category != null ? View.VISIBLE : View.GONE);
            categoryView.setText(category != null ? category.getName() : null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 1 is the category picker
        if (requestCode == 1) {
            updateCategory();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id = intent.getStringExtra("syritra.telvitor.com.syritra.context_id");
        editingContext = EditingContext.get(id);
        if (editingContext == null) {
            throw new IllegalStateException("No editing context found for the given ID");
        }
        newEntry = getEntry().isNew();
        // New entries open in edit mode and existing ones in view mode.
        editingContext.setDirty(newEntry);
        setContentView(R.layout.activity_entry);
        rootView = findViewById(R.id.entry_root_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        FrameLayout titleBarContainer = (FrameLayout) findViewById(R.id.entry_title_bar_container);
        // Every title bar is pulled up 4dp, except for new payments, which get no title bar at
        // all.
        if (!newEntry||!getEntry().isPayment()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBarContainer.getLayoutParams();
            layoutParams.topMargin = ComponentUtils.dpToPx(this, -4.0F);
            titleBarContainer.setLayoutParams(layoutParams);
        }
        LayoutInflater inflater = getLayoutInflater();
        // A new expense gets an editable title bar and a new payment gets none. An existing entry
        // gets a condensed toolbar with an icon chosen by its type.
        if (newEntry) {
            if(!getEntry().isPayment()) {
                inflater.inflate(R.layout.view_entry_title_bar_new, titleBarContainer, true);
            }
        } else {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.condensed_object_toolbar_height);
            toolbar.setLayoutParams(params);
            View titleBarRoot = inflater.inflate(R.layout.view_object_title_bar, titleBarContainer, true);
            ImageView iconView = (ImageView) titleBarRoot.findViewById(R.id.object_icon_view);
            iconView.setImageResource(getEntry().getType() == ExpenseEntry.EntryType.Payment ? R.drawable.ic_payment_large : R.drawable.ic_expense_large);
            iconView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        }
        // Either view can be null, depending on which layout was inflated, so every later use
        // checks it.
        titleEditText = (EditText) findViewById(R.id.object_title_edit_text);
        titleTextView = (TextView) findViewById(R.id.object_title_text_view);
        if (titleEditText != null) {
            titleEditText.setHint(getString(R.string.expense_title));
            titleEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
            // When the field and the text are separate views, typing is copied to the text view so
            // it matches on leaving edit mode.
            if (titleTextView != null && titleTextView != titleEditText) {
                titleEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        titleTextView.setText(s);
                    }
                });
            }
        }
        categoryButton = findViewById(R.id.category_button);
        if (categoryButton != null) {
            categoryButton.setOnClickListener(new CategoryClickListener(this));
        }
        categoryView = (CategoryView) findViewById(R.id.category);
        updateCategory();
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it. It receives the context id, not the entry.
        if (manager.findFragmentById(R.id.entry_fragment_container) == null) {
            AbstractEntryFragment frag = getEntry().isPayment() ? PaymentFragment.newInstance(id) : ExpenseFragment.newInstance(id);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.entry_fragment_container, frag);
            transaction.commit();
        }
        editingContext.setDirty(newEntry);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_edit_done, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        saveMenuItem = menu.findItem(R.id.action_save);
        doneMenuItem = menu.findItem(R.id.action_done);
        menuCreated = true;
        // The menu can be created after onStart's refresh, so it is updated here as well.
        updateMenu();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            // only end the editing context when the activity is really finishing
            editingContext.dispose();
        }
    }

    /**
     * New entries show only save. Existing entries show done while editing and edit otherwise.
     */
    private void updateMenu() {
        if (menuCreated) {
            boolean creating = newEntry;
            boolean showSave = editingContext.isDirty();
            doneMenuItem.setVisible(!creating && showSave);
            editMenuItem.setVisible(!creating && !showSave);
            saveMenuItem.setVisible(creating);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item == saveMenuItem || item == doneMenuItem) {
            // The outcome arrives through showSaveResult/showDeleteResult, which finish or leave
            // edit mode.
            editingContext.commit();
            return true;
        }
        if (item == editMenuItem) {
            Analytics.trackEditEntry();
            // Edit mode is simply the context's dirty flag.
            editingContext.setDirty(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        focusRequested = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!focusRequested) {
            focusRequested = true;
            // Only new entries in edit mode get keyboard focus on the title.
            if (getEntry().isNew() && titleEditText != null) {
                if (editingContext.isDirty()) {
                    titleEditText.requestFocus();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The snapshot is taken only while a non-payment title is being edited.
        if (editingContext.isDirty() && !getEntry().isPayment()) {
            if (titleEditText != null) {
                savedTitle = titleEditText.getText().toString();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered only while started, so changes made while stopped are picked
        // up by this refresh, without animation.
        editingContext.addListener(this);
        refresh(false);
        if (titleEditText != null && titleEditText.isFocused()) {
            // Puts the cursor after any existing text.
            titleEditText.setSelection(titleEditText.length());
        }
    }

    @Override
    protected void onStop() {
        editingContext.removeListener(this);
        super.onStop();
    }

    @Override
    public void showDeleteResult(AppException error) {
        if (error != null) {
            presentError(error);
        } else {
            // A null error means the delete completed, so the screen closes.
            finish();
        }
    }

    @Override
    public void showSaveResult(AppException error) {
        if (error != null) {
            presentError(error);
        } else if (newEntry) {
            finish();
        } else {
            editingContext.setDirty(false);
            KeyboardHelper.hideKeyboard(this);
        }
    }

    @Override
    public void setEditing(boolean editing) {
        // The flag itself is not used; any editing change triggers an animated refresh.
        refresh(true);
    }

    /**
     * Payments always show the payment label. While editing, a non-empty savedTitle takes
     * precedence over the entry's title; in view mode an empty title falls back to the expense
     * label. Setting the field's text also updates the mirrored text view through the watcher.
     */
    private void updateTitle() {
        boolean showEditField = editingContext.isDirty() && !getEntry().isPayment();
        if (titleTextView != null) {
            titleTextView.setVisibility(showEditField ? View.GONE : View.VISIBLE);
        }
        if (titleEditText != null) {
            titleEditText.setEnabled(showEditField);
            titleEditText.setVisibility(showEditField ? View.VISIBLE : View.GONE);
            String title;
            if (getEntry().isPayment()) {
                title = getString(R.string.payment);
            } else if (showEditField) {
                title = (savedTitle != null && savedTitle.length() > 0) ? savedTitle : getEntry().getTitle();
            } else {
                title = getEntry().getTitle();
                if (title == null || title.length() == 0) {
                    title = getString(R.string.expense);
                }
            }
            titleEditText.setText(title);
        }
    }

    /**
     * Order: title, then the category button, then the menu.
     */
    private void refresh(boolean animated) {
        updateTitle();
        animateVisibility(animated);
        updateMenu();
    }
}
