/*
 * Adds a fixed gap below the last adapter item of a RecyclerView so the final row can scroll up
 * past the bottom edge, while every other item keeps the default offsets.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    final TabbedFragment.EmptyEntriesFragment fragment;
    final int bottomSpace;

    BottomSpaceDecoration(TabbedFragment.EmptyEntriesFragment fragment, int bottomSpace) {
        super();
        this.fragment = fragment;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(final Rect outRect,
                    final View view,
                    final RecyclerView parent,
                    final RecyclerView.State state) {
        // The adapter position is compared with itemCount - 1, so only the last item gets the gap.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            // The Rect is cleared on all four sides before the bottom is set, so no offset left
            // from an earlier item stays in the reused Rect.
            outRect.set(0, 0, 0, 0);
            outRect.bottom = bottomSpace;
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
