/*
 * Shows expenditure statistics in a StatisticsFragment, with a persons tab and a categories tab
 * that set the fragment's chart mode. Moving to the categories tab without an unlimited purchase
 * opens a premium dialog instead and leaves both the tab and the mode unchanged. On each resume,
 * while the stored hint_shown flag is false, a MarkHintShownRunnable holding the activity and the
 * preferences is posted to the main thread 1.5 seconds later.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Arrays;

public class ExpenditureActivity extends AppCompatActivity implements TabContainer.OnTabSelectedListener {
    /**
     * True between onResume and onPause.
     */
    boolean isResumed = false;

    private StatisticsFragment getExpenditureFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return (StatisticsFragment) manager.findFragmentById(R.id.expenditure_container);
    }

    final void showHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.button_ok, null);
        builder.setTitle(R.string.total_expenditure).setMessage(R.string.expenditure_hint);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenditure);
        Toolbar toolbar = (Toolbar) findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TabContainer tabContainer = (TabContainer) findViewById(R.id.tab_container);
        tabContainer.setOnClickTabListener(this);
        tabContainer.setTabs(Arrays.asList(getString(R.string.persons), getString(R.string.categories)));
        FragmentManager manager = getSupportFragmentManager();
        // The statistics fragment is added only if the fragment manager has not restored one.
        if (getExpenditureFragment() == null) {
            StatisticsFragment statsFragment = new StatisticsFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.expenditure_container, statsFragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            return true;
        }
        // Other items return false instead of going through the superclass.
        return false;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // A private preferences file for this screen; the hint counts as not shown until
        // hint_shown is stored as true.
        final SharedPreferences preferences = this.getSharedPreferences("syritra.telvitor.com.syritra.ExpenditureActivity", Context.MODE_PRIVATE);
        boolean hintShown = preferences.getBoolean("hint_shown", false);
        if (!hintShown) {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new MarkHintShownRunnable(this, preferences);
            // Posted again on every resume until the flag is stored.
            handler.postDelayed(runnable, 1500);
        }
    }

    @Override
    public void onTabSelected(TabContainer tabContainer, int tabIndex) {
        // Tab 0 is persons; any other index is categories.
        ChartQuery.Type mode = tabIndex == 0 ? ChartQuery.Type.Persons : ChartQuery.Type.Categories;
        // The purchase check runs only when moving to categories from another tab, so tapping the
        // categories tab that is already selected skips it.
        if (mode == ChartQuery.Type.Categories && tabContainer.getSelectedTabPosition() != tabIndex && BillingManager.getInstance().hasNoUnlimitedPurchase(this)) {
            PremiumDialogFragment.newInstance(Analytics.PurchaseOrigin.EXPENDITURE).show(getSupportFragmentManager(), null);
            return;
        }
        getExpenditureFragment().setMode(mode);
        // The fragment mode is set before the tab is selected, so both change together or, after
        // the paywall, neither changes.
        tabContainer.selectTab(tabIndex, true);
    }
}
