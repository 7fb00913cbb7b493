/*
 * Click listener that starts JoinGroupActivity with an explicit intent; the fragment's activity is
 * read at click time, so the fragment must still be attached then.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.view.View;

/**
 * Tapping the join button on the no-groups screen opens JoinGroupActivity.
 */
class NoGroupsJoinClickListener implements View.OnClickListener {
    final NoGroupsFragment noGroupsFragment;

    NoGroupsJoinClickListener(NoGroupsFragment noGroupsFragment) {
        this.noGroupsFragment = noGroupsFragment;
    }

    @Override
    public void onClick(View view) {
        this.noGroupsFragment.startActivity(new Intent(this.noGroupsFragment.getActivity(), JoinGroupActivity.class));
    }
}
