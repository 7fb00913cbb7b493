/*
 * A bottom sheet row that, when selected, logs a summary-opened event and starts the summary
 * activity from the owning overview fragment.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;


class SummaryNavItem extends BottomSheetBuilder.BottomSheetRow {
    final OverviewFragment owner;

    SummaryNavItem(OverviewFragment owner, String title, int iconRes) {
        super(title, iconRes);
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        Analytics.trackSummaryOpened();
        owner.startActivity(new Intent(owner.getActivity(), SummaryActivity.class));
    }
}
