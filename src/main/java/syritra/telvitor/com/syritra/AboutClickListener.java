/*
 * Click handler that records the about-screen event through Analytics and then asks the given
 * DrawerFragment to open AboutActivity.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class AboutClickListener implements View.OnClickListener {

    final DrawerFragment fragment;

    AboutClickListener(DrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.logAboutOpened();

        fragment.openActivity(AboutActivity.class);
    }
}
