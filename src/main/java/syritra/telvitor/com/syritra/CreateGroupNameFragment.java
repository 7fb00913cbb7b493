/*
 * Collects a new group's name, currency and online flag and hands them to the host activity
 * through GroupSubmitListener. The currency starts as the most recently used group currency and
 * can be changed through a picker started with request code 1. It is saved back as most recent on
 * submit. Submission comes from the Next menu item, and errors appear only while the fragment is
 * resumed.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.util.helpers.KeyboardHelper;

public class CreateGroupNameFragment extends Fragment {
    /**
     * Seeded in onCreateView from GlobalPreferences and replaced by the picker's result.
     */
    private String currencyCode;
    private TextView currencyLabel;
    private EditText nameField;
    /**
     * Set by onResume and cleared by onPause. Errors are shown only while it is true.
     */
    private boolean resumed = false;
    /**
     * Anchor view passed to AppException.show when an error is displayed.
     */
    private View rootView;
    private SwitchCompat onlineSwitch;

    /**
     * Implemented by the host activity to receive the entered values when Next is tapped.
     */
    public interface GroupSubmitListener {
        void onSubmit(String groupName, String currencyCode, boolean online);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // The name field takes focus every time onResume runs, and the keyboard opens only when
        // getActivity() is non-null.
        this.nameField.setFocusableInTouchMode(true);
        this.nameField.requestFocus();
        if (this.getActivity() != null) {
            KeyboardHelper.showKeyboard(this.getActivity());
        }
    }

    private void showError(AppException appException) {
        if (this.resumed) {
            appException.show(this.getActivity(), this.rootView);
        }
    }

    private void submit() {
        String name = this.nameField.getText().toString();
        // Only a fully empty name is rejected; a name made only of spaces is accepted.
        if (name.length() == 0) {
            this.showError(AppException.withTitle(this.getString(R.string.no_group_name_error)));
            return;
        }
        // Submission is silently skipped unless getActivity() implements GroupSubmitListener.
        if (this.getActivity() instanceof GroupSubmitListener) {
            ((GroupSubmitListener) this.getActivity()).onSubmit(name, this.currencyCode, this.onlineSwitch.isChecked());
        }
        // Runs after the listener check either way, so the currency is remembered even when the
        // host does not take the submission.
        if (this.currencyCode != null) {
            GlobalPreferences.getInstance().setMostRecentGroupCurrency(this.currencyCode);
        }
    }

    final void openCurrencyPicker() {
        // Request code 1 must match the check in onActivityResult, or the picked currency is
        // ignored.
        this.startActivityForResult(CurrencyActivity.createIntent(this.getActivity(), this.currencyCode, null), 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_next) {
            this.submit();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Read before the views are bound so that showCurrency below has a code to display.
        this.currencyCode = GlobalPreferences.getInstance().getMostRecentGroupCurrency();
        View inflate = layoutInflater.inflate(R.layout.fragment_create_group_name, viewGroup, false);
        this.rootView = inflate.findViewById(R.id.create_group_name_root);
        this.nameField = (EditText) inflate.findViewById(R.id.create_group_name);
        this.onlineSwitch = (SwitchCompat) inflate.findViewById(R.id.create_group_online);
        // New groups start with the online switch on.
        this.onlineSwitch.setChecked(true);
        this.currencyLabel = (TextView) inflate.findViewById(R.id.create_group_currency_label);
        inflate.findViewById(R.id.create_group_currency_row).setOnClickListener(new CurrencyClickListener(this));
        this.showCurrency(this.currencyCode);
        return inflate;
    }

    private void showCurrency(String code) {
        this.currencyLabel.setText(CurrencyCenter.getInstance().getCurrency(code).getDisplayName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the Next action, which onOptionsItemSelected turns into submit().
        menuInflater.inflate(R.menu.menu_next, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other result, or another request code, goes to super and
        // leaves the currency as it is.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // The picked code replaces the current one and the label is redrawn from it.
        this.currencyCode = CurrencyActivity.getSelectedCurrency(intent);
        this.showCurrency(this.currencyCode);
    }
}
