/*
 * Delete-button listener of a drawer row. It finds the row's group in the adapter's list and asks
 * the user to confirm leaving or deleting it. On confirmation, RemoveListedGroupCallback removes
 * that group through GroupsCenter.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvitor.groupmodel.Group;

class RemoveGroupClickListener implements View.OnClickListener {

    final GroupsAdapter owner;
    final GroupsAdapter.GroupViewHolder holder;

    RemoveGroupClickListener(GroupsAdapter owner, GroupsAdapter.GroupViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int adapterPosition = holder.getAdapterPosition();
        // A holder not bound to a position reports NO_POSITION, and that click is ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            // The group is read at click time, so it matches the list as it is now.
            Group boundGroup = (Group) owner.groups.get(adapterPosition);
            // The group is captured before the dialog opens, so reordering the list while the
            // dialog shows does not change which group is removed.
            Dialogs.confirmLeaveOrDeleteGroup(owner.context, boundGroup,
                    new RemoveListedGroupCallback(this, boundGroup));
        }
    }
}
