/*
 * A bottom-sheet row that, when selected, starts the join-group screen from the fragment held by
 * the drawer's add-group listener.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;

class JoinGroupOption extends BottomSheetBuilder.BottomSheetRow {
    private final DrawerAddGroupClickListener listener;

    JoinGroupOption(DrawerAddGroupClickListener listener, String title, int iconResId) {
        super(title, iconResId);

        this.listener = listener;
    }

    @Override
    public void onSelected() {
        listener.fragment.startActivity(new Intent(listener.fragment.getActivity(), JoinGroupActivity.class));
    }
}
