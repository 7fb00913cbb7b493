/*
 * Lets drawer group rows be reordered by vertical drag and forwards each move to the
 * GroupsAdapter. Swiping and long-press drag start are both off, so a drag has to be started
 * through ItemTouchHelper.startDrag.
 */
package syritra.telvitor.com.syritra;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class ItemTouchHelperCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {
  final DrawerFragment fragment;
  final GroupsAdapter adapter;

  ItemTouchHelperCallback(
      DrawerFragment fragment,
      GroupsAdapter adapter) {
    this.fragment = fragment;
    this.adapter = adapter;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }
  /**
   * Not reached in practice, because getMovementFlags reports no swipe directions.
   */
  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Drag up and down, no swipe
    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    return makeMovementFlags(dragFlags, 0);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
      RecyclerView.ViewHolder target) {
    // Returning true tells ItemTouchHelper the move happened, so later moves are reported from the
    // new position.
    adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }
}
