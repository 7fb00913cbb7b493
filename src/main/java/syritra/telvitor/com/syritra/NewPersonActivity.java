/*
 * Hosts the new-person screen. It sets the layout, gives the action bar an up button with no title
 * or elevation, and adds a SaveEditFragment to the container.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class NewPersonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_person);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so these calls need a
        // theme that provides one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0f);

        FragmentManager fragments = getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.new_person_fragment_container);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found.
        if (fragment == null) {
            fragment = new SaveEditFragment();
            FragmentTransaction transaction = fragments.beginTransaction();
            transaction.add(R.id.new_person_fragment_container, fragment);
            transaction.commit();
        }
    }
}
