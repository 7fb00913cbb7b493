/*
 * Selects the tapped tab. The tab index serves as the activity's export type, and the summary is
 * reloaded only when that index differs from the current one.
 */
package syritra.telvitor.com.syritra;

class TabSelectedListener implements TabContainer.OnTabSelectedListener {
    final SummaryActivity activity;

    TabSelectedListener(SummaryActivity summaryActivity) {
        this.activity = summaryActivity;
    }

    @Override
    public void onTabSelected(TabContainer tabContainer, int i) {
        tabContainer.selectTab(i, true);
        if (this.activity.exportType != i) {
            this.activity.exportType = i;
            this.activity.loadSummary();
        }
    }
}
