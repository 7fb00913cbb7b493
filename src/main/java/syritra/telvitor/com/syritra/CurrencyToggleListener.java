/*
 * Binds one switch in the summary options popup to one bit of the stored summary options. A
 * pro-only switch turned on by a user without the unlimited purchase opens the premium dialog and
 * is reverted. Any other change toggles the bit at index in the global preferences, saves it and
 * passes the new options to the popup's listener if one is set.
 */
package syritra.telvitor.com.syritra;

import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import app.lib.core.util.bits.BitFlags;

class CurrencyToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SummaryOptionsPopup owner;
    final Switch toggle;
    final boolean requiresPro;
    final AppCompatActivity activity;
    final int index;

    CurrencyToggleListener(SummaryOptionsPopup popup, Switch toggle, boolean requiresPro, AppCompatActivity activity, int index) {
        owner = popup;
        this.toggle = toggle;
        this.requiresPro = requiresPro;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The check reads the switch's current state, so turning a pro-only switch off is never
        // blocked.
        if (toggle.isChecked()
                && requiresPro
                && BillingManager.getInstance().hasNoUnlimitedPurchase(this.activity)) {
            PremiumDialogFragment.newInstance(Analytics.PurchaseOrigin.SUMMARY_OPTIONS)
                    .show(activity.getSupportFragmentManager(), null);
            // Turns the switch back off after the premium dialog is shown, and the stored options
            // stay unchanged: the listener is away meanwhile, so the bit isn't flipped.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(false);
            toggle.setOnCheckedChangeListener(this);
            return;
        }

        // Reads, toggles and writes back the whole options value, so all switches share the one
        // stored integer.
        int options = BitFlags.toggle(GlobalPreferences.getInstance().getSummaryOptions(), index);
        GlobalPreferences.getInstance().setSummaryOptions(options);
        // The popup's listener is optional; the preference is saved either way.
        if (owner.listener != null) {
            owner.listener.onChoice(options);
        }
    }
}
