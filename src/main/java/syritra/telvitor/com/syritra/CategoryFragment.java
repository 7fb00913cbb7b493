/*
 * Shows a selectable list of expense categories for one entry and lets the user add or delete
 * custom categories in that entry's group. onCreate merges the built-in categories, those already
 * used by the group's entries, and the custom names stored in the group's GroupInfo into one
 * sorted list. That list feeds the sections built in buildSections. Adding and deleting rewrite
 * GroupInfo's custom category list and save it through the group with a callback. Edit mode hides
 * every row except custom ones so that only those can be deleted.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.groupedlist.ButtonItem;
import app.groupedlist.GroupedListFragment;
import app.groupedlist.GroupedListItem;
import app.groupedlist.GroupedListSection;
import app.groupedlist.ListRow;
import app.groupedlist.SectionFactory;
import app.groupedlist.TitleDetailRow;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

import syritra.telvitor.com.syritra.ExpenseEntry.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The 'Select category' screen. Also allows adding and removing custom
 * categories.
 */
public class CategoryFragment
        extends GroupedListFragment {

    /**
     * Group of the edited entry, or null when the fragment was created without arguments; add and
     * remove then stop early because getGroupInfo returns null.
     */
    private Group group;
    GroupedListSection categoryList;
    private GroupedListSection newCategoryRow;

    /**
     * Sorted, de-duplicated categories shown as rows; addCategory also checks new names against
     * it.
     */
    List<Category> categories;
    /**
     * Category of the edited entry; rows compare against it with equals to show the checkmark.
     */
    Category currentCategory;

    /**
     * Categories assigned to at least one entry in the group; removeCategory refuses to delete
     * these.
     */
    private Set<Category> usedCategories;

    /**
     * Read by rows to ignore taps and to switch the delete and checkmark views; only setEditing
     * changes it.
     */
    private boolean editing = false;
    private MenuItem doneItem;
    private MenuItem editItem;

    /**
     * Listener for the observer pattern.
     */
    public interface CategorySelectListener {
        /**
         * Called when a category is selected.
         * @param category  The selected category.
         *                  null if "no category" was selected.
         */
        void onCategorySelected(Category category);
    }

    CategorySelectListener selectListener;

    public void setSelectListener(CategorySelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the editing context's id is in the arguments, so the entry and group are looked up
        // again here by that id.
        if (getArguments() != null) {
            EditingContext ctx = EditingContext.get(getArguments().getString(EDITING_CTX_ARG));
            ExpenseEntry e = (ExpenseEntry) ctx.getObject();
            currentCategory = e.getCategory();
            group = ctx.getGroup();
        }
        usedCategories = new HashSet<>();
        // A HashSet merges duplicates by Category equality, so a category that is built in, used
        // by an entry and also stored as custom appears once.
        Set<Category> categorySet = new HashSet<>(Category.all);
        if (group != null) {
            List<ExpenseEntry> entries = group.getObjects(ExpenseEntry.class);
            for (ExpenseEntry e : entries){
                Category c = e.getCategory();
                if (c != null){
                    categorySet.add(c);
                    // Only categories actually set on entries count as used; custom names alone do
                    // not block deletion.
                    usedCategories.add(c);
                }
            }
            GroupInfo info = ModelUtilities.getGroupInfo(group);
            if (info != null) {
                List<String> customCats = info.getCustomCategories();
                if (customCats != null) {
                    for (String s : customCats) {
                        // Stored custom categories are plain names wrapped in Category objects
                        // here.
                        Category c = new Category(s);
                        categorySet.add(c);
                    }
                }
            }
        }
        categories = new ArrayList<>();
        for (Category c : categorySet) {
            // Categories whose type is Unknown are left off the list even when an entry uses them.
            if (c.getType() == Category.CategoryType.Unknown) {
                continue;
            }
            categories.add(c);
        }
        // Sorted by Category's natural order so the row order does not depend on HashSet
        // iteration.
        Collections.sort(categories);
    }

    static final String EDITING_CTX_ARG = "CategoryFragment.editing_context";

    /**
     * Call to instantiate the fragment.
     * @param editingContext    the context of the ExpenseEntry for which this screen is being instantiated.
     * @return  the instantiated fragment
     */
    public static CategoryFragment newInstance(EditingContext editingContext){
        CategoryFragment fragment = new CategoryFragment();
        Bundle arguments = new Bundle();
        // Passes the context's id rather than the object; onCreate resolves it again with
        // EditingContext.get.
        arguments.putString(EDITING_CTX_ARG, editingContext.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        categoryList = factory.build(new CategoryRowsProvider(this));
        if (currentCategory != null) {
            // The second section is built only when the entry already has a category, so it can
            // never be offered for an entry with none.
            newCategoryRow = factory.build(new NoCategoryRowAdder(this));
        }
    }

    @Override
    protected List<? extends ButtonItem> getExtraRows() {
        return Collections.singletonList(new AddCategoryItem(this));
    }

    // Adds a custom category to the group info.
    void addCategory(final String name){
        // Names are compared and stored trimmed; for example "  Food " becomes "Food", and a blank
        // name returns without any message.
        String trimmed = name.trim();
        if (trimmed.length() == 0) {
            return;
        }
        for (Category c : categories) {
            // Exact, case-sensitive match against every listed category, built-in or custom, so
            // "Food" is rejected if it is listed but "food" is not.
            if (c.getName().equals(trimmed)) { // adding a duplicate category
                showError(ExceptionMapper.createModelException(getString(R.string.ve_duplicate_category_title),
                        getString(R.string.ve_duplicate_category_text)));
                return;
            }
        }

        // Without a GroupInfo there is nowhere to store custom names, so the method returns with
        // no feedback.
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        if (info == null) {
            return;
        }
        List<String> customCategories = info.getCustomCategories();
        List<String> newCategories;
        if (customCategories != null) {
            // Copies the stored list so the new list is built separately before it is set on the
            // info.
            newCategories = new ArrayList<>(customCategories);
        } else {
            newCategories = new ArrayList<>();
        }
        // Skips appending a name that is already stored, even if it did not pass into the shown
        // list.
        if (!newCategories.contains(trimmed)) {
            newCategories.add(trimmed);
        }
        info.setCustomCategories(newCategories);
        // The info is changed in memory before the save; the callback gets the trimmed name to act
        // on the result.
        group.saveObject(info, new CategoryAddCallback(this, trimmed));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_category, menu);
        // Kept so setEditing can toggle the items' visibility and onOptionsItemSelected can match
        // them by identity; setEditing relies on this having run first.
        doneItem = menu.findItem(R.id.action_done);
        editItem = menu.findItem(R.id.action_edit);
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        doneItem.setVisible(editing);
        editItem.setVisible(!editing);
        List<GroupedListItem> toToggle = new ArrayList<>();
        // Every row in this section is cast to CategoryRow, so the section must hold only those
        // rows.
        for (ListRow cr : categoryList.getRows()) {
            CategoryRow category = (CategoryRow) cr;
            boolean isCustom = category.getCategory() != null &&
                    category.getCategory().getType() == Category.CategoryType.Custom;
            // While editing only custom categories stay enabled
            boolean enabled = isCustom || !editing;
            // Only rows whose enabled state changes are collected, so rows already removed or
            // present are not removed or added twice.
            if (enabled != category.getEnabled()) {
                toToggle.add(category);
            }
            if (isCustom) {
                // Custom rows stay visible, so bind is called on them to refresh them for the new
                // mode.
                category.bind();
            }
        }
        if (newCategoryRow != null) {
            // This section is always toggled: hidden in edit mode and shown again when editing
            // ends.
            toToggle.add(newCategoryRow);
        }
        if (editing) {
            // Entering edit mode removes the collected items; leaving it adds the same kinds of
            // items back.
            removeItems(toToggle, true);
        } else {
            addItems(toToggle, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == doneItem) {
            setEditing(false);
            return true;
        }
        if (item == editItem) {
            setEditing(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void removeCategory(final CategoryRow row) {
        Category category = row.getCategory();
        // A null category is the "no category" row, which has nothing to delete.
        if (category == null) {
            return;
        }
        if (usedCategories.contains(category)) {
            showError(ExceptionMapper.createModelException(getString(R.string.ve_category_in_use_title),
                    getString(R.string.ve_category_in_use_text)));
            return;
        }
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        if (info == null) {
            return;
        }
        // A set drops the name and any repeated copies of it; the rebuilt list is in hash order,
        // not the stored order.
        Set<String> categories = new HashSet<>();
        List<String> oldCategories = info.getCustomCategories();
        if (oldCategories != null) {
            categories.addAll(oldCategories);
        }
        categories.remove(category.getName());
        // When the last custom name is removed, null is stored instead of an empty list.
        List<String> newCategories = categories.size() > 0 ? new ArrayList<>(categories) : null;
        info.setCustomCategories(newCategories);
        // The callback receives the category and row to update the screen after the save.
        group.saveObject(info, new DeleteCategoryCallback(this, category, row));
    }

    class CategoryRow
            extends TitleDetailRow {
        /**
         * Exposes the outer fragment to helpers such as RemoveCategoryClickListener that hold only
         * the row.
         */
        final CategoryFragment fragment = CategoryFragment.this;
        /**
         * Null stands for the "no category" choice.
         */
        private final Category category;
        private View checkmarkView;
        private View deleteView;

        /**
         * Becomes true once fillContent has inflated the views.
         */
        private boolean  bound = false;

        CategoryRow(Category category) {
            this.category = category;
            setExpanded(true);
            setClickable(true);
        }

        private boolean isCurrent() {
            return category != null && category.equals(currentCategory);
        }

        @Override
        public void fillContent(Context context, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.row_checkmark, parent, true);
            checkmarkView = layout.findViewById(R.id.row_checkmark);
            deleteView = layout.findViewById(R.id.row_delete);
            // Every row gets a delete handler; updateBackground controls whether the delete view
            // can be seen.
            deleteView.setOnClickListener(new RemoveCategoryClickListener(this));
            bound = true;
        }

        @Override
        public void onContentClicked() {
            // Taps are ignored in edit mode so a row cannot be picked while categories are being
            // deleted.
            if (editing) {
                return;
            }
            if (selectListener != null) {
                // Passes null for the "no category" row, matching the listener's contract.
                selectListener.onCategorySelected(category);
            }
        }

        @Override
        public void updateBackground() {
            deleteView.setVisibility(editing ? View.VISIBLE : View.GONE);
            // The checkmark is shown only on the current category's row and only outside edit
            // mode.
            checkmarkView.setVisibility(!isCurrent() || editing ? View.GONE : View.VISIBLE);
        }

        @Override
        public CharSequence getTitle() {
            if (category == null) {
                // A null category is shown with the localized "no category" label.
                return getString(R.string.button_no_category);
            }
            return category.getName();
        }

        Category getCategory() {
            return category;
        }

    }

    void showError(ModelException e) {
        // Converts the model error into the app's own exception type, which displays itself on the
        // hosting activity.
        AppException exception = ExceptionMapper.toAppException(e);
        exception.show(getActivity());
    }

}
