/*
 * Shows an about screen: it inflates the layout and installs a toolbar with an up arrow but no
 * title or elevation. It fills in the version and first-install date from the package manager and
 * puts the app name into three texts. It then wires three buttons to click listeners that each
 * receive this activity. Pressing the up arrow closes the screen through onOptionsItemSelected.
 */
package syritra.telvitor.com.syritra;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

/**
 * Displays information about the app and how to like and contact
 * the project
 */
public class AboutActivity extends androidx.appcompat.app.AppCompatActivity
{


@Override
protected void onCreate(Bundle savedInstanceState)
{
   super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_about);

   // enable toolbar actions
   Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
   setSupportActionBar(toolbar);
   // getSupportActionBar() returns the toolbar installed on the previous line, so
   // setSupportActionBar must run before any of these calls.
   getSupportActionBar().setDisplayHomeAsUpEnabled(true);

   // configure the action bar, with no elevation
   getSupportActionBar().setDisplayShowTitleEnabled(false);
   getSupportActionBar().setElevation(0.0f);

   // read resources
   TextView version = (TextView) findViewById(R.id.about_version);
   TextView giveRatingText = (TextView) findViewById(R.id.about_rate_text);
   TextView giveFeedbackText = (TextView) findViewById(R.id.about_feedback_text);
   TextView likeButton = (TextView) findViewById(R.id.about_like_button);

   // show version and first install date
   try
   {
      PackageManager pm = getPackageManager();
      PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
      // Shown as "versionName (versionCode)", for example 1.2 (12).
      version.setText(packageInfo.versionName + " (" + packageInfo.versionCode + ")");
      Date firstInstallDate = new Date(packageInfo.firstInstallTime);
      TextView firstInstall = (TextView) findViewById(R.id.first_install);
      // Date.toString uses the device's default time zone and a fixed, non-localized format.
      firstInstall.setText(firstInstallDate.toString());
   }
   catch(PackageManager.NameNotFoundException e)
   {
      // If the package lookup fails, the version and install-date views keep whatever text the
      // layout gives them.
      e.printStackTrace();
   }

   String placeholder = getString(R.string.about_app_placeholder);
   String appName = getString(R.string.app_name);
   // String.replace swaps every occurrence of the placeholder for the app name, not only the
   // first.
   giveRatingText.setText(getString(R.string.about_rate_text).replace(placeholder, appName));
   giveFeedbackText.setText(getString(R.string.about_feedback_text).replace(placeholder, appName));
   likeButton.setText(getString(R.string.about_like_text).replace(placeholder, appName));

   // set click listeners
   likeButton.setOnClickListener(new AboutFacebookClickListener(this));
   findViewById(R.id.about_feedback_button).setOnClickListener(new AboutOpenClickListener(this));
   findViewById(R.id.about_rate_button).setOnClickListener(new AboutActionClickListener(this));
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
   if(item.getItemId() == android.R.id.home)
   {
      // The up arrow ends this activity instead of starting a parent, and all other items go to
      // the superclass.
      finish();
      return true;
   }
   return super.onOptionsItemSelected(item);
}
}
