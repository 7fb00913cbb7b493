/*
 * Records an analytics event, then opens the social page through its app scheme, or through the
 * web page if nothing installed handles that scheme.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AboutFacebookClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    AboutFacebookClickListener(AboutActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.trackFacebookOpened();

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse("fb://page/?id=1234567890123456"));
        // A null resolution means no installed app handles the scheme, so the same intent switches
        // to the web address before it is started.
        if (facebookIntent.resolveActivity(activity.getPackageManager()) == null) {
            facebookIntent.setData(Uri.parse("https://www.facebook.com/exampleapp"));
        }
        activity.startActivity(facebookIntent);
    }
}
