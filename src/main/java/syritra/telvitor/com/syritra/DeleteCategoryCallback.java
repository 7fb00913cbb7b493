/*
 * Finishes removing a category from CategoryFragment. An error is shown by the fragment. Success
 * first clears a selection that pointed at the category, then drops the category from the
 * fragment's collection, its displayed items and the category list's rows, in that order.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ListRow;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Completion callback for removing a category. A null error means success.
 */
class DeleteCategoryCallback implements ErrorCallback {

    final CategoryFragment fragment;
    final ExpenseEntry.Category category;
    final CategoryFragment.CategoryRow row;

    DeleteCategoryCallback(CategoryFragment fragment, ExpenseEntry.Category category, CategoryFragment.CategoryRow row) {
        this.fragment = fragment;
        this.category = category;
        this.row = row;
    }

    @Override
    public void onError(ModelException error) {
        if (error != null) {
            fragment.showError(error);
        } else {
            // Clears the selection before the row disappears, so the select listener is told about
            // null and never keeps a removed category.
            if (category.equals(fragment.currentCategory)) {
                fragment.currentCategory = null;

                if (fragment.selectListener != null) {
                    fragment.selectListener.onCategorySelected(null);
                }
            }

            // The row lives both in the fragment's items and in categoryList's rows, so it is
            // removed from each.
            fragment.categories.remove(category);
            fragment.removeItems(Collections.singletonList(row), true);

            // Works on a copy of the rows, so setRows gets a new list without that row.
            List<ListRow> items = new ArrayList<>(fragment.categoryList.getRows());
            items.remove(row);

            fragment.categoryList.setRows(items);
        }
    }
}
