package syritra.telvitor.com.syritra;

import androidx.viewpager.widget.ViewPager;

class CreateGroupPageListener implements ViewPager.OnPageChangeListener {
    @Override
    public void b(int state) {
        // Only this callback does anything: it passes its argument to updatePage. The other two
        // ignore their input.
        activity.updatePage(state);
    }

    @Override
    public void a(int position) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    CreateGroupPageListener(CreateGroupActivity parent) {
        this.activity = parent;
    }

    final CreateGroupActivity activity;
}
