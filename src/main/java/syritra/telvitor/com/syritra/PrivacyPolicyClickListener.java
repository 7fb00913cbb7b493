/*
 * Click handler that records the privacy-policy event through Analytics and then asks the given
 * DrawerFragment to open PrivacyPolicyActivity.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class PrivacyPolicyClickListener implements View.OnClickListener {

    final DrawerFragment fragment;

    PrivacyPolicyClickListener(DrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.logPrivacyPolicyOpened();

        fragment.openActivity(PrivacyPolicyActivity.class);
    }
}
