package syritra.telvitor.com.syritra;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Bottom sheet row that records the summary analytics event and then opens SummaryActivity from
 * the owning fragment.
 */
class SummaryNavItem extends BottomSheetBuilder.BottomSheetRow {
    final OverviewFragment owner;

    SummaryNavItem(OverviewFragment bottomSheetDialogFragment, String str, int i) {
        super(str, i);
        this.owner = bottomSheetDialogFragment;
    }

    @Override
    public void onSelected() {
        Analytics.trackSummaryOpened();
        Fragment fragment = owner;
        fragment.startActivity(new Intent(fragment.getActivity(), SummaryActivity.class));
    }
}
