/*
 * Lets the user choose a date range and a set of persons for the expenditure statistics, and
 * returns them as the activity result. createIntent packs the group id, the optional dates and the
 * optional person ids, and onCreate unpacks them into an ExpenditureFilterFragment. Back, up and
 * done all go through applyFilter, which validates the fragment's choices and returns RESULT_OK
 * under the same extra keys. Callers read those keys through the static getters, which return null
 * for any extra that is absent.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvitor.groupmodel.Group;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenditureFilterActivity extends AppCompatActivity {
    /**
     * These keys are used in both the launch intent and the result intent, so the static getters
     * can read either.
     */
    private final static String INTENT_GROUP_ID = "ExpenditureFilterActivity.group_id";
    private final static String INTENT_FROM_DATE = "ExpenditureFilterActivity.from_date";
    private final static String INTENT_TO_DATE = "ExpenditureFilterActivity.to_date";
    private final static String INTENT_FILTERED_PERSON_IDS = "ExpenditureFilterActivity.filtered_person_ids";

    /**
     * The group must be given because its id is read; null dates or a null person list are simply
     * left out of the intent.
     */
    public static Intent createIntent(Context context, Group group, Date from, Date to, List<String> filteredPersonIds) {
        Intent intent = new Intent(context, ExpenditureFilterActivity.class);
        intent.putExtra(INTENT_GROUP_ID, group.getGroupId());
        if (from != null) {
            intent.putExtra(INTENT_FROM_DATE, from);
        }
        if (to != null) {
            intent.putExtra(INTENT_TO_DATE, to);
        }
        if (filteredPersonIds != null) {
            intent.putStringArrayListExtra(INTENT_FILTERED_PERSON_IDS, new ArrayList<>(filteredPersonIds));
        }
        return intent;
    }

    /**
     * A null list passes. Only an empty list is rejected, with an alert, and the screen stays
     * open.
     */
    private boolean validatePersons(List<String> filteredPersonIds) {
        if (filteredPersonIds != null && filteredPersonIds.size() == 0) {
            AppException error = AppException.withTitleAndMessage(getString(R.string.alert_no_persons_title), getString(R.string.alert_no_persons_text));
            error.show(this);
            return false;
        }
        return true;
    }

    public static List<String> getFilteredPersonIds(Intent intent) {
        return intent.getStringArrayListExtra(INTENT_FILTERED_PERSON_IDS);
    }

    public static Date getFromDate(Intent intent) {
        return (Date) intent.getSerializableExtra(INTENT_FROM_DATE);
    }

    public static Date getToDate(Intent intent) {
        return (Date) intent.getSerializableExtra(INTENT_TO_DATE);
    }

    private void applyFilter() {
        ExpenditureFilterFragment fragment = getRangeFragment();
        List<String> filteredPersonIds = fragment.getSelectedPersonIds();
        if (!validatePersons(filteredPersonIds)) {
            return;
        }
        Date fromDate = fragment.getFromDate();
        Date toDate = fragment.getToDate();
        // The filter is accepted when either bound is missing or the start is not after the end,
        // so the same date for both passes. A start after the end shows an alert instead.
        if (fromDate == null || toDate == null || !fromDate.after(toDate)) {
            returnResult(fromDate, toDate, filteredPersonIds);
        } else {
            AppException error = AppException.withTitleAndMessage(getString(R.string.alert_invalid_period_title), getString(R.string.alert_invalid_period_text));
            error.show(this);
        }
    }

    private ExpenditureFilterFragment getRangeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return (ExpenditureFilterFragment) manager.findFragmentById(R.id.date_range_container);
    }

    /**
     * Back applies the filter rather than only closing, so an invalid choice keeps the user on
     * this screen.
     */
    @Override
    public void onBackPressed() {
        applyFilter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_range_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FragmentManager manager = getSupportFragmentManager();
        // The fragment is built from the intent only on first creation; after that it is restored
        // with its own state.
        if (manager.findFragmentById(R.id.date_range_container) == null) {
            Date from = (Date) getIntent().getSerializableExtra(INTENT_FROM_DATE);
            Date to = (Date) getIntent().getSerializableExtra(INTENT_TO_DATE);
            ArrayList<String> filteredPersonIds = getIntent().getStringArrayListExtra(INTENT_FILTERED_PERSON_IDS);
            String groupId = getIntent().getStringExtra(INTENT_GROUP_ID);
            ExpenditureFilterFragment rangeFragment = ExpenditureFilterFragment.newInstance(ModelUtilities.findGroupById(groupId), from, to, filteredPersonIds);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.date_range_container, rangeFragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and done both apply the filter instead of discarding it.
        if (item.getItemId() == R.id.action_done || item.getItemId() == android.R.id.home) {
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnResult(Date fromDate, Date toDate, List<String> filteredPersonIds) {
        Intent intent = new Intent();
        if (fromDate != null) {
            intent.putExtra(INTENT_FROM_DATE, fromDate);
        }
        if (toDate != null) {
            intent.putExtra(INTENT_TO_DATE, toDate);
        }
        if (filteredPersonIds != null) {
            intent.putExtra(INTENT_FILTERED_PERSON_IDS, new ArrayList<>(filteredPersonIds));
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
