package syritra.telvitor.com.syritra;

import androidx.viewpager.widget.ViewPager;

class CreateGroupPageListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageSelected(int position) {
        // Only this callback does anything: it passes the selected position to selectPage. The
        // other two ignore their input.
        activity.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    CreateGroupPageListener(CreateGroupActivity parent) {
        this.activity = parent;
    }

    final CreateGroupActivity activity;
}
