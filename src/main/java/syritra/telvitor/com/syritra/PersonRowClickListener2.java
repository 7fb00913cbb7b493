package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Removes the category of its row when clicked.
 */
class PersonRowClickListener2 implements View.OnClickListener {

    final CategoryFragment.CategoryRow row;

    PersonRowClickListener2(CategoryFragment.CategoryRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        row.fragment.removeCategory(row);
    }
}
