/*
 * Reloads the shown sheet through setWorkbook, with the fragment's current workbook and the tab's
 * position as the sheet index. Unselecting or reselecting a tab does nothing, so tapping the
 * current tab does not reload it.
 */
package syritra.telvitor.com.syritra;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the sheet of the tab that the user selects, one tab per sheet in sheet order.
 */
class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    final XlsFragment fragment;

    TabSelectionListener(XlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        fragment.setWorkbook(fragment.getActivity(), fragment.workbook, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
