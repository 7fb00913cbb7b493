/*
 * Forwards a tab chosen in the container to the tab layout, selecting the same index with the flag
 * set to true.
 */
package syritra.telvitor.com.syritra;

class TabSelectionRelay implements TabContainer.OnTabSelectedListener {
    final TabLayout tabLayout;

    TabSelectionRelay(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onTabSelected(TabContainer tabContainer, int i) {
        tabLayout.selectTab(i, true);
    }
}
