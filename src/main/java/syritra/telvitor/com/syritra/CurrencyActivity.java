/*
 * Shows a CurrencyFragment for picking a currency, which can be preselected and scoped to a group
 * whose id is passed as an extra. The chosen code goes back to the caller under
 * RESULT_SELECTED_CURRENCY with RESULT_OK and is read through getSelectedCurrency. Leaving through
 * Up finishes without setting a result, so the caller gets RESULT_CANCELED. The PickerListener
 * callbacks onCancel and onDismiss hide and show a progress bar.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvitor.groupmodel.Group;

public class CurrencyActivity extends AppCompatActivity implements PickerListener {
    public static final String
        KEY_EXTRA_GROUP = "CurrencyActivity.group",
        KEY_EXTRA_SELECTED_CURRENCY = "CurrencyActivity.selected_currency";

    /**
     * The key for reading the selected currency on the result object.
     */
    public static final String RESULT_SELECTED_CURRENCY = "syritra.telvitor.com.syritra.result_selected_currency";

    public static Intent createIntent(Context context, String currentCurrency, Group group) {
        final Intent intent = new Intent(context, CurrencyActivity.class);
        // A null argument leaves its extra out, and the fragment then receives null for that
        // value.
        if (currentCurrency != null) intent.putExtra(KEY_EXTRA_SELECTED_CURRENCY, currentCurrency);
        if (group != null) intent.putExtra(KEY_EXTRA_GROUP, group.getGroupId());
        return intent;
    }

    /**
     * Returns null if the result intent lacks the extra.
     */
    public static String getSelectedCurrency(Intent result) {
        return result.getStringExtra(RESULT_SELECTED_CURRENCY);
    }

    private View progressBar;

    @Override
    public void onCancel() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0F);

        progressBar = findViewById(R.id.currency_progress_bar);

        // retain existing fragment if possible
        final FragmentManager fm = getSupportFragmentManager();
        CurrencyFragment fragment = (CurrencyFragment) fm.findFragmentById(R.id.currency_fragment_container);
        // Only a first launch builds the fragment; after a configuration change the restored one
        // is kept.
        if (fragment == null) {
            // create UI otherwise
            fragment = CurrencyFragment.newInstance(
                    getIntent().getStringExtra(CurrencyActivity.KEY_EXTRA_SELECTED_CURRENCY),
                    getIntent() != null ? getIntent().getStringExtra(CurrencyActivity.KEY_EXTRA_GROUP) : null);
            fragment.setListener(this);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.currency_fragment_container, fragment);
            transaction.commit();
        }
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
    public void onItemSelected(String selectedCurrency) {
        final Intent result = new Intent();
        // The chosen code travels in the result intent, unlike CategoryActivity, which signals
        // only RESULT_OK.
        result.putExtra(RESULT_SELECTED_CURRENCY, selectedCurrency);
        setResult(RESULT_OK, result);
        finish();
    }
}
