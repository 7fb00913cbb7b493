package app.groupedlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of grouped rows.
 *
 */
public class GroupedListFragment extends Fragment {

    /**
     * Recycler view
     */
    private RecyclerView recyclerView;

    /**
     * Section holding the extra rows and the disclosure button.
     */
    private GroupedListSection rootSection;

    /**
     * Rows by view type.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ListRow> itemsByViewType = new HashMap<Integer, ListRow>();

    /**
     * Sections of this list
     *
     */
    List<GroupedListSection> sections = new ArrayList<GroupedListSection>();

    /**
     * The special item for the disclosure button.
     */
    private ButtonItem disclosureButton;

    /**
     * Whether the disclosure is shown or not.
     *
     */
    private boolean disclosureShown = false;

    /**
     * List of items for the disclosure.
     *
     */
    private List<GroupedListItem> pendingItems = new ArrayList<GroupedListItem>();

    /**
     * Visible rows with their top spacing.
     *
     */
    private List<RowWrapper> rows =  new ArrayList<RowWrapper>();

    /**
     * Holds the item animator removed during a full reload; the next animated change puts it back.
     */
    private RecyclerView.ItemAnimator savedItemAnimator = null;

    public GroupedListFragment() {
    }

    /**
     * Lets the disclosure button expand the disclosure items.
     */
    static void onDisclosureClicked(GroupedListFragment fragment) {
        fragment.expandDisclosure();
    }

    /**
     * Rebuilds the underlying structure of sections and rows.
     *
     * @param fullReload whether to reload the whole list without animations
     */
    private void rebuild(boolean fullReload) {
        applyChanges(null, null, fullReload);
    }

    /**
     * Expands the disclosure items.
     *
     */
    private void expandDisclosure() {
        // The flag is set even with no pending items, so items added later through addItem start
        // out enabled.
        disclosureShown = true;
        if(pendingItems.size() > 0) {
            // Passing true for disclosed also takes the disclosure button out of the list.
            applyChanges(pendingItems, null, false, true);
            onExpanded();
        }
    }

    /**
     * Returns the recycler view representing this fragment within the app hierarchy.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Refreshes the contents of this list, if it has been attached.
     */
    public void refreshIfAttached() {
        // recyclerView is assigned only in onCreateView, so before that
        // nothing is rebuilt.
        if(recyclerView != null) {
            rebuild(true);
        }
    }

    /**
     * Returns whether the disclosure is shown.
     */
    public boolean isDisclosureShown() {
        return disclosureShown;
    }

    /**
     * Override to add extra rows to this list.
     */
    protected List <? extends ButtonItem> getExtraRows() {
        return new ArrayList <ButtonItem>();
    }

    /**
     * Refresh cell layouts.
     */
    public void refresh() {
        rebuild(true);
    }

    /**
     * Adds pre-configured items to this list.
     */
    public void addItems(List <? extends GroupedListItem> items, boolean useAnimations) {
        if(useAnimations) {
            applyChanges(items, null, false);
        } else {
            // Without animations the items are only flagged enabled and the whole list reloads. A
            // null list does nothing.
            if(items != null) {
                for(GroupedListItem i : items) {
                                i.setEnabled(true);
                            }
                refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle, or one without the key, leaves the disclosure hidden.
        disclosureShown = savedInstanceState != null && savedInstanceState.getBoolean("syritra.telvitor.com.groupedlist.disclosure");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the same key that onCreate reads back.
        outState.putBoolean("syritra.telvitor.com.groupedlist.disclosure", disclosureShown);
    }

    public void addItems(List <? extends GroupedListItem> items) {
        addItems(items, true);
    }

    /**
     * Removes the given items from this list.
     */
    public void removeItems(List<? extends GroupedListItem> items, boolean useAnimations) {
        if(useAnimations) {
            applyChanges(null, items, false);
        } else {
            if(items != null) {
                for (GroupedListItem i : items) {
                    i.setEnabled(false);
                }
                refresh();
            }
        }
    }

    public void removeItems(List<? extends GroupedListItem> items) {
        removeItems(items, true);
    }

    /**
     * Removes an item from the disclosure items.
     */
    public void removeItem(GroupedListItem item) {
        // Only the pending list changes; rows already on screen stay.
        pendingItems.remove(item);
    }

    /**
     * Adds an item to the disclosure items.
     */
    public void addItem(GroupedListItem item) {
        // Duplicates are ignored. While the disclosure is hidden, the item starts disabled and
        // waits for expandDisclosure.
        if(pendingItems.contains(item)) {
            return;
        }

        item.setEnabled(disclosureShown);
        pendingItems.add(item);

        boolean buttonChanged = false;
        if(disclosureButton != null) {
            // The pending list is now non-empty, so the button is enabled exactly while the
            // disclosure is hidden.
            buttonChanged = disclosureButton.getEnabled() == disclosureShown;
            disclosureButton.setEnabled(!disclosureShown);
        }

        // The list is rebuilt while the disclosure is shown, and when the button comes or goes.
        if(disclosureShown || buttonChanged) {
            if(getView() != null) {
                refresh();
            }
        }
    }

    /**
     * Builds the adapter sections and rows. Defaults to an empty list.
     */
    protected void buildSections(SectionFactory builder) {
    }

    /**
     * Returns the spacing in dp above every section but the first.
     */
    protected int getIndent() {
        // The value is in dp; applyChanges converts it with dpToPx.
        return 22;
    }

    /**
     * Returns the spacing in dp above the first section.
     */
    protected int getFirstIndent() {
        return 28;
    }

    /**
     * Called when the disclosure has been expanded.
     */
    protected void onExpanded() {

    }

    /**
     * Draws the section shadows and the separators between rows.
     *
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {

        private final float topShadowHeight;
        private final float separatorHeight;
        private final float bottomShadowHeight;

        private final Paint topShadowPaint, separatorPaint, bottomShadowPaint;

        DividerDecoration() {
            topShadowHeight = dpToPx(1);
            topShadowPaint = new Paint();
            topShadowPaint.setShader(new LinearGradient(0, 0, 0, topShadowHeight, Color.argb(0, 0, 0, 0), Color.argb(16, 0, 0, 0), Shader.TileMode.MIRROR));

            bottomShadowHeight = dpToPx(2);
            bottomShadowPaint = new Paint();
            bottomShadowPaint.setShader(new LinearGradient(0, 0, 0, bottomShadowHeight, Color.argb(35, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.MIRROR));

            // Keeps the separator at least 1 px: at density 0.75, 0.5 dp would round to 0.
            separatorHeight = Math.max(dpToPx(0.5f), 1);
            separatorPaint = new Paint();
            separatorPaint.setStyle(Paint.Style.FILL);
            separatorPaint.setColor(Color.argb(255, 236, 236, 236));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // At NO_POSITION the offset cached on the holder from an earlier pass is reused, so
            // the row keeps its spacing. Otherwise the row's indent is cached for that case.
            int position = parent.getChildAdapterPosition(view);
            GroupedViewHolder holder = (GroupedViewHolder)parent.getChildViewHolder(view);
            if(position == RecyclerView.NO_POSITION) {
                outRect.top = holder.topOffset;
            } else {
                RowWrapper row = rows.get(position);
                holder.topOffset = row.getIndent();
                outRect.top = holder.topOffset;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int childCount = parent.getChildCount();
            // Rows of rootSection get no shadows or separators. In other sections, first and last
            // are judged among enabled rows only, so a disabled row never carries the section's
            // shadows.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // getChildAt gives null past the last child, which nextRowIntoAnimation checks.
                View nextChild = parent.getChildAt(i + 1);
                GroupedViewHolder holder = (GroupedViewHolder)parent.getChildViewHolder(child);
                ListRow row = holder.getItem();
                // Avoid empty sections
                if(row.getSection() != rootSection) {
                    List<ListRow> enabledRows = new ArrayList<ListRow>();
                    for(ListRow r : row.getSection().getRows()) {
                        if(r.getEnabled()) {
                            enabledRows.add(r);
                        }
                    }
                    if(enabledRows.size() == 0) {
                        continue;
                    }
                    int left = child.getLeft();
                    int right = child.getRight();
                    boolean firstRow = enabledRows.get(0) == row;
                    boolean lastRow = enabledRows.get(enabledRows.size() - 1) == row;
                    boolean nextToLastRow = enabledRows.size() >= 2 && enabledRows.get(enabledRows.size() - 2) == row;
                    // Avoid shadows if the next row is in animation
                    boolean nextRowIntoAnimation = nextToLastRow && nextChild != null && nextChild.getAlpha() < 1;
                    if(firstRow) {
                        float top = child.getTop() + child.getTranslationY() - topShadowHeight;
                        c.save();
                        c.translate(left, top);
                        topShadowPaint.setAlpha(Math.round(child.getAlpha() * 255));
                        c.drawRect(0, 0, right, topShadowHeight, topShadowPaint);
                        c.restore();
                    }

                    if (lastRow || nextRowIntoAnimation) {
                        float top = child.getBottom() + child.getTranslationY();
                        float alpha = child.getAlpha();
                        if(nextRowIntoAnimation) {
                            // The shadow weakens as the next row becomes opaque: child alpha 1
                            // with next alpha 0.25 draws at 0.75, about 191 of 255.
                            alpha *= (1 - nextChild.getAlpha());
                        }
                        c.save();
                        c.translate(left, top);
                        bottomShadowPaint.setAlpha(Math.round(alpha * 255));
                        c.drawRect(0, 0, right, bottomShadowHeight, bottomShadowPaint);
                        c.restore();
                    }
                    // Add separator if not first
                    if(!firstRow) {
                        // Centres the separator on the row's top edge: at a height of 2 it starts
                        // 1 px above the edge and ends 1 px below it.
                        float top = child.getTop() + child.getTranslationY() + Math.round(separatorHeight / 2) - separatorHeight;
                        c.save();
                        c.translate(left, top);
                        c.drawRect(0, 0, right, separatorHeight, separatorPaint);
                        c.restore();
                    }

                }
            }
        }
    }

    /**
     * Adds book-keeping to a row
     *
     */
    private class RowWrapper {

        private ListRow item;
        private int indent;

        /**
         * indent is in px and becomes the row's top offset in DividerDecoration.
         */
        RowWrapper(ListRow item, int indent) {
            this.item = item;
            this.indent = indent;
        }

        ListRow getItem() {
            return item;
        }

        int getIndent() {
            return indent;
        }

    }

    /**
     * A view holder that is keeping track of the row.
     *
     */
    private class GroupedViewHolder extends RecyclerView.ViewHolder {

        private ListRow item;

        int topOffset = 0;

        /**
         * The row inflates its own view, so each holder belongs to exactly one row.
         */
        GroupedViewHolder(Context context, ViewGroup parent, ListRow item) {
            super(item.createView(context, parent));
            this.item = item;
        }

        void bind() {
            item.bind();
        }

        ListRow getItem() {
            return item;
        }
    }

    /**
     * Default adapter implementation.
     *
     */
    private class GroupedAdapter extends RecyclerView.Adapter<GroupedViewHolder> {

        GroupedAdapter() {
            setHasStableIds(true);
        }
        
        /**
         * The row id is returned here and by getItemViewType. onCreateViewHolder looks that id up in
         * itemsByViewType, so ids must be unique across all sections.
         */
        @Override
        public long getItemId(int position) {
            return rows.get(position).getItem().getId();
        }

        @Override
        public GroupedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // itemsByViewType must hold this id; applyChanges fills it before the adapter is
            // notified.
            ListRow item = itemsByViewType.get(viewType);
            return new GroupedViewHolder(getContext(), parent, item);
        }

        @Override
        public void onBindViewHolder(GroupedViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getItem().getId();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.fragment_grouped_list, container, false);

        recyclerView = (RecyclerView)main.findViewById(R.id.grouped_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new GroupedAdapter());
        recyclerView.addItemDecoration(new DividerDecoration());

        SectionBuilder sectionBuilder = new SectionBuilder(this);

        // Sections from buildSections are added first, so rootSection with the extra rows and the
        // disclosure button comes last.
        buildSections(sectionBuilder);

        List items = new ArrayList();
        items.addAll(getExtraRows());

        disclosureButton = new DisclosureButtonItem(this);
        // The button is enabled only while the disclosure is hidden and something is waiting in
        // it.
        disclosureButton.setEnabled(!disclosureShown && pendingItems.size() > 0);
        items.add(disclosureButton);

        rootSection = sectionBuilder.build(new ItemListSource(this, items));

        rebuild(false);

        return main;
    }

    /**
     * Applies insertions or removals of items to the grouped list.
     */
    private void applyChanges(List <? extends GroupedListItem> added, List<? extends GroupedListItem> removed, boolean fullReload) {
        applyChanges(added, removed, fullReload, false);
    }

    /**
     * Applies insertions or removals of items to the grouped list.
     *
     * @param fullReload whether to reload the whole list without animations
     * @param disclosed whether the disclosure is being expanded, which hides the disclosure button
     */
    private void applyChanges(List <? extends GroupedListItem> added, List<? extends GroupedListItem> removed, boolean fullReload, boolean disclosed) {

        // The position bookkeeping below handles only one direction at a time.
        if(removed != null && added != null) {
            throw new IllegalArgumentException("Simultaneous deletion and insertion is not supported");
        }

        // Disabled rows are included too, so a row can be inflated as soon as it is inserted.
        itemsByViewType.clear();
        for(GroupedListSection s : sections) {
            for(ListRow r : s.getRows()) {
                itemsByViewType.put(r.getId(), r);
            }
        }

        // rows is rebuilt to match the adapter positions after this change.
        rows.clear();

        int indent = getIndent();
        int firstIndent = getFirstIndent();

        /**
         * The list of rows to insert
         */
        List<Integer> toInsert = new ArrayList<Integer>();

        /**
         * The list of rows to remove
         */
        List<Integer> toRemove = new ArrayList<Integer>();

        boolean firstSection = true;

        /**
         * The sections that were inactive have to be inserted and so do their rows.
         * The sections that are inactive have to be removed and so do their inserted rows.
         * The sections that stay the same have rows that have to be removed/inserted if they were inactive/now inactive.
         */
        for(GroupedListSection s : sections) {
            // A listed section is inserted only if it was disabled, and removed only if it was
            // enabled, so repeating a call does not signal twice.
            boolean sectionInserted = false;
            if(added != null && added.contains(s) && !s.getEnabled()) {
                sectionInserted = true;
            }
            boolean sectionRemoved = false;
            if(removed != null && removed.contains(s) && s.getEnabled()) {
                sectionRemoved = true;
            }
            if(sectionInserted) {
                s.setEnabled(true);
            }
            if(sectionRemoved) {
                s.setEnabled(false);
            }
            // Removed sections are still walked so that each of their rows records a removal.
            if(!(s.getEnabled() || sectionRemoved)) {
                continue;
            }
            // Only the first visible row of a section gets the spacing above it
            boolean firstRow = !sectionRemoved;
            for(ListRow r : s.getRows()) {
                boolean insertRow = false;
                if(added != null && added.contains(r) && !r.getEnabled()) {
                    insertRow = true;
                }
                boolean removeRow = false;
                if(removed != null && removed.contains(r) && r.getEnabled()) {
                    removeRow = true;
                }
                if(insertRow) {
                    r.setEnabled(true);
                }
                if(removeRow) {
                    r.setEnabled(false);
                }
                // offset is the row's position in the new list. Removed rows are never added to
                // rows, so removing three consecutive rows records 4, 4, 4, and removing at 4
                // three times drops them one after another. Inserted rows record 4, 5, 6 and are
                // signalled in ascending order.
                int offset = rows.size();
                if(sectionRemoved || removeRow) {
                    toRemove.add(offset);
                }
                // Skipped rows leave firstRow set, so the spacing goes to the first shown row.
                if(!r.getEnabled() || sectionRemoved) {
                    continue;
                }
                int indentValue = 0;
                if(firstRow) {
                    indentValue = dpToPx((firstSection ? firstIndent : indent));
                }
                // The disclosure button is left out of rows. Its removal is signalled at once
                // unless the whole list reloads, at its place before the rows inserted above it,
                // which are signalled after.
                if(disclosed && r == disclosureButton) {
                    r.setEnabled(false);
                    if(!fullReload) {
                        recyclerView.getAdapter().notifyItemRemoved(offset - toInsert.size());
                    }
                } else {
                    RowWrapper row = new RowWrapper(r, indentValue);
                    rows.add(row);
                    if(sectionInserted || insertRow) {
                        toInsert.add(offset);
                    }
                }
                firstRow = false;
            }
            firstSection = false;
        }

        // The animator is taken off so a full reload is not animated, and saved so the next
        // animated change can restore it.
        if(fullReload) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if(itemAnimator != null) {
                savedItemAnimator = itemAnimator;
                recyclerView.setItemAnimator(null);
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            if(recyclerView.getItemAnimator() == null && savedItemAnimator != null) {
                recyclerView.setItemAnimator(savedItemAnimator);
            }
            for (int i : toInsert) {
                recyclerView.getAdapter().notifyItemInserted(i);
            }

            for(int i : toRemove) {
                recyclerView.getAdapter().notifyItemRemoved(i);
            }
        }
    }

    /**
     * Rounds to whole pixels: 22 dp at density 2.0 gives 44 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
