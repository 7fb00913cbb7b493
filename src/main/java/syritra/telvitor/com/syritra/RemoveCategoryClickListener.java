/*
 * Delete-button listener for a CategoryFragment row; it hands the row itself to the row's
 * fragment, which does the removal.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Removes the category of its row when clicked.
 */
class RemoveCategoryClickListener implements View.OnClickListener {

    final CategoryFragment.CategoryRow row;

    RemoveCategoryClickListener(CategoryFragment.CategoryRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        row.fragment.removeCategory(row);
    }
}
