/*
 * Handles a tap on an entry row. It opens EntryActivity for the tapped entry, removes the entry's
 * id from the fragment's entryIds and redraws its row, and finally tells the group's
 * EntryNewsTracker.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EntryClickListener implements View.OnClickListener
{

   final BaseEntriesFragment.EntryAdapter adapter;
   final EntryViewHolder viewHolder;

   EntryClickListener(BaseEntriesFragment.EntryAdapter adapter, EntryViewHolder viewHolder)
   {
      this.adapter = adapter;
      this.viewHolder = viewHolder;
   }

   @Override
   public void onClick(View view)
   {
      // NO_POSITION means the holder no longer maps to an adapter item, such as during an update,
      // so the tap is ignored.
      int position = viewHolder.getAdapterPosition();
      if(position != RecyclerView.NO_POSITION)
      {
         // The entry is looked up by the current position before its id is dropped.
         ExpenseEntry entry = adapter.outer.entries.get(position);

         // add analytics
         if(!entry.isPayment() && entry.getSecondaryPayers() != null)
            Analytics.trackMultiPayerEntry();

         // create entry's edit activity
         Intent intent = EntryActivity.createIntent(adapter.outer.getActivity(), entry);
         adapter.outer.startActivity(intent);

         // remove the entry from the UI
         String entryId = entry.getGlobalId();
         // Uses the id captured above, which the tracker also needs after the UI update.
         adapter.outer.entryIds.remove(entryId);
         // Redraws only that row, so it reflects the id's removal.
         adapter.outer.recyclerView.getAdapter().notifyItemChanged(position);

         // inform the entry news tracker of the removal
         EntryNewsTracker tracker = EntryNewsTracker.getTracker(adapter.outer.group);
         // Groups without a tracker skip the news update; the removal then shows only in the UI.
         if(tracker != null)
            tracker.removeEntry(entryId);
      }
   }
}
