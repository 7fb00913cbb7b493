/*
 * Hosts a CategoryFragment that edits the category of an ExpenseEntry held in an EditingContext,
 * whose id comes from the launch intent. When a category is picked, the entry is changed in place
 * and the activity finishes with RESULT_OK. The caller therefore reads the new category from the
 * shared entry, not from the result intent.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CategoryActivity extends AppCompatActivity implements CategoryFragment.CategorySelectListener {
    private ExpenseEntry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read parameters from intent
        if (getIntent() != null)
            entry = (ExpenseEntry) EditingContext.get(getIntent().getStringExtra("CategoryActivity.group")).getObject();

        setContentView(R.layout.activity_category);

        // add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0F);

        // retain existing fragment if possible
        final FragmentManager fm = getSupportFragmentManager();
        CategoryFragment fragment = (CategoryFragment) fm.findFragmentById(R.id.category_fragment_container);
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is built and added only on first launch; adding it again would put a second
        // fragment in the container.
        if (fragment == null) {
            // create UI otherwise
            fragment = CategoryFragment.newInstance(EditingContext.get(
                    getIntent() != null ? getIntent().getStringExtra("CategoryActivity.group") : null));
            fragment.setHasOptionsMenu(true);

            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.category_fragment_container, fragment);
            transaction.commit();
        }

        // This runs outside the null check so a restored fragment also reports to this new
        // activity instance.
        fragment.setSelectListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCategorySelected(ExpenseEntry.Category category) {
        entry.setCategory(category);

        // No data intent is attached; the result only signals that the entry in the editing
        // context has changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Creates an intent for launching this activity
     * @param context The calling context
     * @param ec The editing context to set the category to
     * @return A new intent for launching this activity
     */
    public static Intent createIntent(Context context, EditingContext ec) {
        final Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("CategoryActivity.group", ec.getId());
        return intent;
    }
}
