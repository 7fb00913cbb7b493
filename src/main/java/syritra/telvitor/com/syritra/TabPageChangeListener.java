/*
 * Keeps TabbedFragment's visible-tab set in step with ViewPager scrolling. The page at position,
 * and the next page while a swipe is under way, are shown. The page before, and the next page when
 * the pager is at rest, are hidden.
 */
package syritra.telvitor.com.syritra;

import androidx.viewpager.widget.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    final TabbedFragment owner;

    TabPageChangeListener(TabbedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Show currently hidden pages if near them!
        if (position > 0) owner.hideTab(position - 1);
        owner.showTab(position);
        if (owner.pagerAdapter.getCount() > position + 1) {
            if (positionOffset == 0) owner.hideTab(position + 1);
            else if (positionOffset > 0) owner.showTab(position + 1);
        }
    }

    @Override
    public void onPageSelected(int position) {
        owner.showTab(position);
    }
}
