/*
 * A statistics menu button that opens the expenditure filter activity, filled in with the current
 * date range and the chart's persons.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;

import app.groupedlist.ButtonItem;

import java.util.Date;

class ExpenditureFilterMenuItem extends ButtonItem {
  final StatisticsFragment fragment;

  ExpenditureFilterMenuItem(final StatisticsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public String getLabel() {
    return fragment.getString(R.string.filter);
  }

  @Override
  public void onClicked() {
    Date defaultMinDate = null;
    Date defaultMaxDate = null;
    if (fragment.chart != null) {
      defaultMinDate = fragment.chart.getStartDate();
      defaultMaxDate = fragment.chart.getEndDate();
    }
    // Each bound falls back on its own to the fragment's stored date when there is no chart or the
    // chart has no value for it. The range can therefore mix chart and fragment dates.
    if (defaultMinDate == null) {
      defaultMinDate = fragment.startDate;
    }
    if (defaultMaxDate == null) {
      defaultMaxDate = fragment.endDate;
    }

    Intent intent = ExpenditureFilterActivity.createIntent(fragment.getActivity(), fragment.group,
        defaultMinDate, defaultMaxDate, fragment.getPersonIds(fragment.chart));

    // Request code 1 is what the fragment receives back in its activity result.
    fragment.startActivityForResult(intent, 1);
  }
}
