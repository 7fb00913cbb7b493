/*
 * The row's title and icon go to BottomSheetRow. The fragment is kept to reach its host activity,
 * which serves as the intent's context, and to start the activity from.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;


/**
 * Bottom sheet row that records its analytics event and then opens SuggestedPaymentsActivity from
 * the owning fragment.
 */
class SuggestedPaymentsNavItem extends BottomSheetBuilder.BottomSheetRow {
    final OverviewFragment owner;

    SuggestedPaymentsNavItem(OverviewFragment owner, String title, int iconRes) {
        super(title, iconRes);
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        Analytics.trackSuggestedPaymentsOpened();
        owner.startActivity(new Intent(owner.getActivity(), SuggestedPaymentsActivity.class));
    }
}
