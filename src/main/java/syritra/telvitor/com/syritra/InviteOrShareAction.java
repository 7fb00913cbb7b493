/*
 * Button in the overview list that shares the group; its label reads invite when the group has a
 * code and share group otherwise.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

class InviteOrShareAction extends ButtonItem {

    final OverviewFragment owner;

    InviteOrShareAction(OverviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public String getLabel() {
        int resId = owner.group.hasCode() ? R.string.button_invite : R.string.button_share_group;
        return owner.getString(resId);
    }

    @Override
    public void onClicked() {
        owner.shareGroup();
    }
}
