/*
 * Click handler attached to one view holder in the add-persons list, routing the tap to the
 * adapter's header or person handling depending on checkable.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerItemClickListener implements View.OnClickListener {
    final AddPersonsFragment.BaseRowAdapter owner;
    final RecyclerView.ViewHolder holder;
    final boolean checkable;

    RecyclerItemClickListener(AddPersonsFragment.BaseRowAdapter owner, RecyclerView.ViewHolder holder, boolean checkable) {
        this.owner = owner;
        this.holder = holder;
        this.checkable = checkable;
    }

    /**
     * The position is read at click time, so it reflects inserts and removals made after the row
     * was bound. For person rows the click is delegated to onPersonClick, not to onBindViewHolder.
     */
    @Override
    public void onClick(View view) {
        int adapterPosition = this.holder.getAdapterPosition();
        // NO_POSITION means the holder is being removed or awaits layout, so the tap is ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            if (this.checkable) {
                // Header clicks get a header-relative index; the holder must be a ButtonViewHolder
                // here and a PersonViewHolder otherwise, or the cast fails.
                this.owner.onHeaderClick(this.owner.toHeaderRelative(adapterPosition), (AddPersonsFragment.ButtonViewHolder) this.holder);
            }
            else {
                this.owner.onPersonClick(adapterPosition, (AddPersonsFragment.PersonViewHolder) this.holder);
            }
        }
    }
}
