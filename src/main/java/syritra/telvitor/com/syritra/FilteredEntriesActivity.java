/*
 * Hosts a FilteredEntriesFragment on a screen with an up button and no title. Callers build the
 * launch Intent with newIntent, which packs the filter, the person's global ID and an optional
 * date range into extras. onCreate reads those extras back and hands them to the fragment when it
 * is first created.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;

public class FilteredEntriesActivity extends AppCompatActivity {
	public static Intent newIntent(Context context, int filter, Person person) {
		// Delegates with no date range, so neither date extra is put and the fragment receives
		// null dates.
		return newIntent(context, filter, person, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtered_entries);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setElevation(0f);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is created only when none is attached yet, so after a configuration change
		// the restored fragment is reused instead of a duplicate being added.
		if (fragmentManager.findFragmentById(R.id.filtered_entries_fragment) == null) {
			// Absent extras fall back to filter 0 and a null person ID or dates, because newIntent
			// leaves out null values.
			String personId = getIntent().getStringExtra(EXTRA_PERSON);
			FilteredEntriesFragment fragment = FilteredEntriesFragment.newInstance(
				getIntent().getIntExtra(EXTRA_FILTER, 0),
				personId,
				(Date) getIntent().getSerializableExtra(EXTRA_FROM_DATE),
				(Date) getIntent().getSerializableExtra(EXTRA_TO_DATE)
			);

			FragmentTransaction transactionBuilder = fragmentManager.beginTransaction();

			transactionBuilder.add(R.id.filtered_entries_fragment, fragment);

			transactionBuilder.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow just finishes the activity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static Intent newIntent(
		Context context,
		int filter,
		Person person,
		Date from,
		Date to) {
		Intent intent = new Intent(context, FilteredEntriesActivity.class);

		intent.putExtra(EXTRA_FILTER, filter);
		// Only the person's global ID goes into the Intent, not the Person itself.
		if (person != null) intent.putExtra(EXTRA_PERSON, person.getGlobalId());
		if (from != null) intent.putExtra(EXTRA_FROM_DATE, from);
		if (to != null) intent.putExtra(EXTRA_TO_DATE, to);

		return intent;
	}

	private static final String EXTRA_FILTER =
		"FilteredEntriesActivity.filter";
	private static final String EXTRA_PERSON =
		"FilteredEntriesActivity.person";
	private static final String EXTRA_FROM_DATE =
		"FilteredEntriesActivity.from_date";
	private static final String EXTRA_TO_DATE =
		"FilteredEntriesActivity.to_date";
}
