/*
 * Opens CreateGroupActivity when clicked, using the fragment's activity as the intent context and
 * starting it through the fragment.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.view.View;

class NewGroupClickListener implements View.OnClickListener {

    final NoGroupsFragment fragment;

    NewGroupClickListener(NoGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), CreateGroupActivity.class);
        fragment.startActivity(intent);
    }
}
