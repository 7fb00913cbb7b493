/*
 * Holds one TextView per title in a horizontal LinearLayout and paints a rounded pill behind the
 * selected one in onDraw. The pill's place comes from selectedTab and selectionOffset, which
 * selectTab and updateIndicator set. The exception is a running slide, when TabIndicatorAnimator
 * moves the pill through setIndicator and TabAnimationEndListener gets the target index. Each
 * child's selected state sets its text color, and it changes at once, ahead of the pill. setTabs
 * must run before any call that takes a tab index.
 */
package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.groupedlist.ui.util.ComponentUtils;

/**
 * A row of text tabs with a pill behind the selected one. A tap is passed to the listener, which
 * selects the tab with selectTab; the pill then slides over, or follows a pager with
 * updateIndicator.
 */
public class TabContainer extends LinearLayout {

    interface OnTabSelectedListener {
        void onTabSelected(TabContainer tabContainer, int index);
    }

    OnTabSelectedListener listener;
    /** The tab the pill rests on, and how far it has moved towards the next one (0 to 1). */
    int selectedTab;
    float selectionOffset;

    private final List<String> titles = new ArrayList<>();
    /**
     * Parallel by index to titles and to the child views; null means the tab shows its title
     * alone.
     */
    private final List<String> badges = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Selected tabs are white so they read over the pill; the other tabs use the pill's primary
     * color.
     */
    private final ColorStateList textColors;
    /** Where the pill is drawn. */
    private final Rect indicator = new Rect();
    /**
     * Null until the first animated selection; each selectTab cancels the one before.
     */
    private ValueAnimator animator;

    public TabContainer(Context context) {
        this(context, null);
    }

    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Without this, LinearLayout skips onDraw and the pill is never painted.
        setWillNotDraw(false);
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        indicatorPaint.setColor(primary);
        // The first matching state set wins, so the selected set must come before the empty
        // default.
        textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, primary});
    }

    void setOnClickTabListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tabs; the first one is selected.
     */
    void setTabs(List<String> tabs) {
        removeAllViews();
        titles.clear();
        badges.clear();
        // 8 dp converted to px: each tab gets 16 dp of padding at the sides and 8 dp above and
        // below.
        int padding = ComponentUtils.dpToPx(getContext(), 8);
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding * 2, padding, padding * 2, padding);
            tab.setTextColor(textColors);
            tab.setOnClickListener(new TabClickListener(this, i));
            addView(tab);
            titles.add(tabs.get(i));
            // The title and the badge are both added before updateText(i) reads them at index i.
            badges.add(null);
            updateText(i);
        }
        // Also runs for an empty list; onDraw then paints no pill.
        selectTab(0, false);
    }

    /**
     * Shows badge (such as a count) beside the title of the tab at index; null removes it.
     */
    void setBadge(int index, String badge) {
        // index must belong to a current tab; otherwise List.set throws IndexOutOfBoundsException.
        badges.set(index, badge);
        updateText(index);
    }

    private void updateText(int index) {
        // The badge follows the title after two spaces: "Owed" with badge "3" shows as "Owed  3".
        String badge = badges.get(index);
        ((TextView) getChildAt(index)).setText(badge == null ? titles.get(index) : titles.get(index) + "  " + badge);
    }

    int getTabCount() {
        return getChildCount();
    }

    /**
     * The tab the pill is over, or mostly over while it follows a pager.
     */
    int getSelectedTabPosition() {
        // Rounds to the nearer tab: selectedTab 1 with an offset of 0.6 gives 2, and with 0.4
        // gives 1.
        return selectionOffset >= 0.5f ? selectedTab + 1 : selectedTab;
    }

    /**
     * Selects the tab at index. With animate, and once the tabs are laid out, the pill slides there
     * from where it is; the selection is committed when it arrives.
     */
    void selectTab(int index, boolean animate) {
        // Stops a slide still in progress, so the new one starts from wherever the pill is now.
        if (animator != null) animator.cancel();
        updateSelectedState(index);
        // Before layout, every child's bounds are zero, so there is nothing to slide between.
        if (animate && isLaidOut()) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            // The start is a copy, because indicator itself is rewritten as the pill moves.
            animator.addUpdateListener(new TabIndicatorAnimator(this, new Rect(indicator), tabBounds(index), indicator));
            animator.addListener(new TabAnimationEndListener(this, index));
            animator.start();
        } else {
            // Committed at once; onDraw then recomputes the pill from these two fields.
            selectedTab = index;
            selectionOffset = 0f;
            invalidate();
        }
    }

    /**
     * Places the pill offsetFraction of the way from the tab at index to the next one, as a pager
     * scrolls.
     */
    void updateIndicator(int index, float offsetFraction) {
        selectedTab = index;
        selectionOffset = offsetFraction;
        // Highlights the nearer tab, so the text colors swap halfway through a swipe.
        updateSelectedState(getSelectedTabPosition());
        invalidate();
    }

    /**
     * Writes into out the rect fraction of the way from start to end.
     */
    void interpolate(float fraction, Rect start, Rect end, Rect out) {
        // Each edge moves separately and is rounded: going from left 0 to left 100 at fraction
        // 0.25 gives 25. Fraction 0 gives start and 1 gives end.
        out.set(start.left + Math.round((end.left - start.left) * fraction),
                start.top + Math.round((end.top - start.top) * fraction),
                start.right + Math.round((end.right - start.right) * fraction),
                start.bottom + Math.round((end.bottom - start.bottom) * fraction));
    }

    /**
     * Moves the pill to bounds, as the slide animation runs.
     */
    void setIndicator(Rect bounds) {
        indicator.set(bounds);
        invalidate();
    }

    private void updateSelectedState(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    private Rect tabBounds(int index) {
        View tab = getChildAt(index);
        return new Rect(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is no pill, and tabBounds would have no child to read.
        if (getChildCount() == 0) return;
        // While a slide runs, the animation moves indicator, so it is not recomputed from the
        // fields here.
        if (animator == null || !animator.isRunning()) {
            // Clamped so that the last tab uses itself as the next one.
            int next = Math.min(selectedTab + 1, getChildCount() - 1);
            interpolate(selectionOffset, tabBounds(selectedTab), tabBounds(next), indicator);
        }
        // A radius of half the height gives fully round ends.
        float radius = indicator.height() / 2f;
        canvas.drawRoundRect(new RectF(indicator), radius, radius, indicatorPaint);
    }
}
