/*
 * Centered LinearLayout holding a TabContainer that mirrors a ViewPager. setupWithViewPager may be
 * called once, needs an adapter, builds one tab per page title and selects the pager's current
 * page. Pager scrolling then drives the tab indicator through PageChangeListener, while tab clicks
 * go to TabSelectionRelay, which receives this layout. selectTab moves the pager, so it is valid
 * only after setup.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout which displays a TabContainer and can be linked
 * to a ViewPager to sync tabs with the view pager
 */

public class TabLayout extends LinearLayout {

    private ViewPager viewPager;
    private TabContainer tabContainer;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_HORIZONTAL);

        tabContainer = new TabContainer(context);
        tabContainer.setOnClickTabListener(new TabSelectionRelay(this));
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBadge(int index, String badge) {
        tabContainer.setBadge(index, badge);
    }

    public void setupWithViewPager(ViewPager vp) {

        // Only one pager can be linked, because a second would add another page listener and
        // replace the tabs.
        if (viewPager != null) {
            throw new IllegalStateException("TabLayout already has a view pager");
        }

        final PagerAdapter pagerAdapter = vp.getAdapter();

        if (pagerAdapter == null) {
            throw new IllegalStateException("View pager must have an adapter");
        }

        viewPager = vp;
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        populateTabs(pagerAdapter);
    }

    private void populateTabs(PagerAdapter adapter) {
        List<String> tabs = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Every page must return a title, because toString is called on each one.
            tabs.add(adapter.getPageTitle(i).toString());
        }
        tabContainer.setTabs(tabs);

        if (viewPager != null && count > 0) {
            int curItem = viewPager.getCurrentItem();

            // Select the tab of the current page
            if (curItem != tabContainer.getSelectedTabPosition() && curItem < tabContainer.getTabCount()) {
                tabContainer.selectTab(curItem, false);
            }
        }
    }

    void selectTab(int position, boolean updateIndicator) {
        // Returning early on the current tab stops the pager callback that follows setCurrentItem
        // from looping back here.
        if (getSelectedTabPosition() == position) return;
        if (updateIndicator) {
            tabContainer.selectTab(position, true);
        }
        viewPager.setCurrentItem(position);
    }

    private int getSelectedTabPosition() {
        return tabContainer.getSelectedTabPosition();
    }

    private int getTabCount() {
        return tabContainer.getTabCount();
    }

    private void updateIndicator(int index, float offsetFraction) {
        tabContainer.updateIndicator(index, offsetFraction);
    }

    private static class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Weak reference, so the listener held by the pager does not keep this layout alive.
         */
        private final WeakReference<TabLayout> layoutRef;
        private int previousState;
        private int currentState;

        PageChangeListener(TabLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            previousState = currentState;
            currentState = state;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {
            final TabLayout tabLayout = layoutRef.get();
            if (tabLayout != null) {
                // Don't update the indicator while settling straight after being idle
                boolean updateIndicator = !(currentState == ViewPager.SCROLL_STATE_SETTLING
                        && previousState == ViewPager.SCROLL_STATE_IDLE);
                if (updateIndicator) {
                    tabLayout.updateIndicator(position, offset);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            final TabLayout layout = layoutRef.get();
            if (layout != null && layout.getSelectedTabPosition() != position
                    && position < layout.getTabCount()) {
                // Example: a user drag goes idle, dragging, settling, so here previous is dragging
                // and the flag is false, since onPageScrolled already moved the indicator; from
                // idle or idle-to-settling the flag is true.
                final boolean updateIndicator = currentState == ViewPager.SCROLL_STATE_IDLE
                        || (currentState == ViewPager.SCROLL_STATE_SETTLING
                        && previousState == ViewPager.SCROLL_STATE_IDLE);
                layout.selectTab(position, updateIndicator);
            }
        }

    }
}
