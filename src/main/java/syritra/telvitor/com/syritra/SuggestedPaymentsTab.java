package syritra.telvitor.com.syritra;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Bottom sheet row that records its analytics event and then opens SuggestedPaymentsActivity from
 * the owning fragment.
 */
class SuggestedPaymentsTab extends BottomSheetBuilder.BottomSheetRow {
    final OverviewFragment owner;

    SuggestedPaymentsTab(OverviewFragment bottomSheetDialogFragment, String str, int i) {
        super(str, i);
        this.owner = bottomSheetDialogFragment;
    }

    @Override
    public void onSelected() {
        Analytics.trackSuggestedPaymentsOpened();
        Fragment fragment = owner;
        fragment.startActivity(new Intent(fragment.getActivity(), SuggestedPaymentsActivity.class));
    }
}
