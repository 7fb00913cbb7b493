/*
 * Shows a privacy policy text that is loaded asynchronously once per activity instance. onCreate
 * binds the toolbar and views. The first onStart shows the progress bar and runs a Chain whose
 * PrivacyPolicyLoader step result goes through a PolicyResultForwarder to a TimedCallback wrapping
 * a PrivacyPolicyCallback.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ResultCallback;

public class PrivacyPolicyActivity extends AppCompatActivity {

    TextView privacyText;
    TextView errorText;
    View progressBar;

    /**
     * Set on the first onStart, so coming back to the activity later does not start another load.
     */
    private boolean loadStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.privacy_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0.0F);

        privacyText = (TextView) findViewById(R.id.privacy_text);
        errorText = (TextView) findViewById(R.id.privacy_error);
        progressBar = findViewById(R.id.privacy_progress_bar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == android.R.id.home ) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ( !loadStarted ) {
            loadStarted = true;
            progressBar.setVisibility(View.VISIBLE);
            loadPolicy(new PrivacyPolicyCallback(this));
        }
    }

    /**
     * Runs the loader step and reports its result to the callback, wrapped in a TimedCallback.
     */
    private void loadPolicy(ResultCallback<String> callback) {
        // The caller's callback is reached only through the TimedCallback, which the forwarder
        // receives.
        TimedCallback timedCallback = new TimedCallback(this, callback);
        Chain chain = Chain.empty();
        chain.then(new PrivacyPolicyLoader(this));
        chain.execute(new PolicyResultForwarder(this, timedCallback));
    }

}
