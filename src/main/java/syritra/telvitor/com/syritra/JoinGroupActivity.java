/*
 * Screen for joining a group by entering its code. onCreate chooses the input from the stored code
 * config: a free text field for long codes, otherwise a row of digit views fed by a hidden proxy
 * field. Joining checks the code and the network, swaps the input for a progress bar and starts a
 * group lookup whose callbacks return to this activity. Each lookup's cancel token is kept so back
 * and up can cancel it, and errors are shown only while the activity is resumed.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.GroupsCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.helpers.KeyboardHelper;

public class JoinGroupActivity extends AppCompatActivity {

    /**
     * Set in both branches of onCreate; onResume and setLoading use it without a null check.
     */
    JoinGroupActivity.CodeInput codeInput;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * True between onResume and onPause; showError drops errors outside that window, such as a
     * lookup failing after the user left.
     */
    private boolean resumed = false;
    /**
     * One token per started lookup; cancelPendingJoins cancels and empties the set.
     */
    private Set<CancelToken> pendingJoins = new HashSet<>();

    final void showError(AppException exc) {
        if (!this.resumed || this.rootView == null) {
            return;
        }
        exc.show(this, this.rootView);
    }

    private void cancelPendingJoins() {
        Iterator<CancelToken> iterator = this.pendingJoins.iterator();
        while (iterator.hasNext()) {
            CancelToken token = iterator.next();
            token.cancel();

            // Removing through the iterator avoids a concurrent modification error while walking
            // the set.
            iterator.remove();
        }
    }

    final void joinGroup() {
        String code = this.codeInput.getText();
        // An empty code is rejected before the network check, so no token or lookup is created.
        if (code.length() == 0) {
            showError(AppException.withTitle(this.getString(R.string.incomplete_code_error)));
            return;
        }

        if (!ReachabilityChecker.isOnline()) {
            showError(AppException.noNetworkConnection());
            return;
        }

        // Hides the input and shows the progress bar before the lookup starts.
        this.setLoading(true);

        CancelToken token = new CancelToken();
        // The token is registered before the lookup starts, so a back press right after can cancel
        // it.
        this.pendingJoins.add(token);

        JoinGroupCallback callback = new JoinGroupCallback(this, token);
        GroupsCenter.getInstance().lookupGroup(token, code, new JoinResultForwarder(this, callback));
    }

    @Override
    public void onBackPressed() {
        // Cancels any running lookup before leaving the screen.
        this.cancelPendingJoins();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_join_group);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.padded_toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar is non-null here because a toolbar was just set as the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        this.rootView = this.findViewById(R.id.join_group_root);
        this.progressBar = (ProgressBar) findViewById(R.id.join_group_progress);

        Resources resources = getResources();
        int color = ResourcesCompat.getColor(resources, R.color.colorPrimary, null);
        // Tints the spinner with the primary color; SRC_ATOP keeps its shape and replaces its
        // color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ViewGroup codeContainer = (ViewGroup) this.findViewById(R.id.code_container);
        // Long codes use a plain text field and hide the digit row; other code types show one view
        // per character.
        if (CodeConfig.fromPreferences(this).getType() == CodeConfig.CodeType.LONG) {
            codeContainer.setVisibility(View.GONE);
            EditText freeInput = (EditText) this.findViewById(R.id.code_free);
            freeInput.setVisibility(View.VISIBLE);
            this.codeInput = new JoinGroupInput(this, freeInput, this);
            freeInput.setOnEditorActionListener(new JoinGroupEditorListener(this));
        } else {
            this.codeInput = new DigitsCodeInput(this, this, codeContainer);
            codeContainer.setOnClickListener(new CodeContainerClickListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_join_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_join_group) {
            this.joinGroup();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            this.cancelPendingJoins();
            // Up cancels and finishes directly rather than going through onBackPressed.
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // Focus and keyboard are requested on every resume, so the input is ready after returning
        // to the screen.
        this.codeInput.focusInput();
    }

    void setLoading(boolean loading) {
        // INVISIBLE keeps each view's space, so the layout does not jump when switching.
        this.progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        this.codeInput.getView().setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    interface CodeInput {
        String getText();
        void focusInput();
        View getView();
    }

    /**
     * Shared digit-row input: a hidden proxy field takes the typed text, and each change is
     * mirrored into one text view per code character.
     */
    abstract static class CodeInputBase implements JoinGroupActivity.CodeInput {
        private Activity activity;
        private LinearLayout digitsContainer;
        private EditText proxyInput;

        CodeInputBase(Activity activity, ViewGroup viewGroup) {
            this.activity = activity;
            this.digitsContainer = (LinearLayout) viewGroup.findViewById(R.id.code_digits_container);
            this.proxyInput = (EditText) viewGroup.findViewById(R.id.code_proxy);

            CodeConfig config = CodeConfig.fromPreferences(activity);

            // Inflates exactly getLength() digit views, one per pass from 1 to the length.
            for (int i = 1; i <= config.getLength(); ++i) {
                LayoutInflater.from(activity).inflate(R.layout.view_code_digit, this.digitsContainer, true);
            }

            GroupCodeFilter codeFilter = new GroupCodeFilter(this);
            this.proxyInput.addTextChangedListener(new CodeTextWatcher(this));

            // Copies the field's existing filters and puts the code filter and the length filter
            // in front, so they run first.
            List<InputFilter> filters = new ArrayList<>(Arrays.asList(this.proxyInput.getFilters()));
            filters.add(0, codeFilter);
            // Do not accept more code digits than relevant.
            filters.add(1, new InputFilter.LengthFilter(config.getLength()));
            this.proxyInput.setFilters(filters.toArray(new InputFilter[filters.size()]));
            // The visible-password variation turns off suggestions and autocorrect on most
            // keyboards, and cap characters asks for upper case.
            this.proxyInput.setInputType(
                    InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // Draws the initial state, all bullets for an empty field.
            this.updateDigits(this.proxyInput.getText());
            this.proxyInput.setOnEditorActionListener(new JoinGroupEditorActionListener(this));
            this.digitsContainer.setOnClickListener(new DigitsClickListener(this));
        }

        protected abstract void onCodeEntered();

        @Override
        public View getView() {
            return this.digitsContainer;
        }

        @Override
        public void focusInput() {
            // Focusable in touch mode must be set before requestFocus, or the request fails in
            // touch mode.
            this.proxyInput.setFocusableInTouchMode(true);
            this.proxyInput.requestFocus();

            KeyboardHelper.showKeyboard(activity);
        }

        @Override
        public String getText() {
            return this.proxyInput.getText().toString();
        }

        // Shows one character per digit view, a bullet where nothing was typed yet.
        final void updateDigits(Editable text) {
            String textStr = text.toString();
            for (int i = 0; i < this.digitsContainer.getChildCount(); ++i) {
                // E.g. six digit views and text AB3 show A, B, 3 and three bullets; characters
                // beyond the view count are not shown.
                char c = i < textStr.length() ? textStr.charAt(i) : '\u2022';
                // Each inflated digit layout must be a TextView, or this cast fails.
                TextView child = (TextView) this.digitsContainer.getChildAt(i);
                child.setText(String.valueOf(c));
            }
        }
    }
}
