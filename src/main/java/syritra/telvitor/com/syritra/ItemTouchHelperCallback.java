package syritra.telvitor.com.syritra;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the drawer list be reordered by dragging. Each move is forwarded to the adapter.
 */
class ItemTouchHelperCallback extends androidx.recyclerview.widget.x.a_2 {
  final DrawerFragment fragment;
  final Adapter adapter;

  ItemTouchHelperCallback(
      DrawerFragment fragment,
      Adapter adapter) {
    this.fragment = fragment;
    this.adapter = adapter;
  }

  @Override
  public boolean c() {
    return false;
  }
  @Override
  public void b(RecyclerView.x viewHolder, int direction) {
  }

  @Override
  public int c(RecyclerView recyclerView, RecyclerView.x viewHolder) {
    // Drag up and down, no swipe
    final int dragFlags = 3;
    return androidx.recyclerview.widget.x.a_2.d(dragFlags, 0);
  }

  @Override
  public boolean b(RecyclerView recyclerView, RecyclerView.x source,
      RecyclerView.x target) {
    // Called for every move over a new target, so the adapter's order updates while the drag is
    // still going on.
    adapter.moveItem(source.f(), target.f());
    return true;
  }
}
