/*
 * Opens the category picker for the entry in the host activity's editing context, using request
 * code 1, which EntryActivity.onActivityResult handles by refreshing the category.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.view.View;

class CategoryClickListener implements View.OnClickListener {
    final EntryActivity activity;

    CategoryClickListener(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = CategoryActivity.createIntent(activity, activity.editingContext);
        activity.startActivityForResult(intent, 1);
    }
}
