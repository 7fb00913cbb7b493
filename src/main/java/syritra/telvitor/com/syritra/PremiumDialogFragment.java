/*
 * Shows the premium purchase offer as a dialog built from a custom layout. The price comes from
 * the billing manager, the purchase button starts the purchase flow and the dismiss button closes
 * the dialog. The origin passed to newInstance is kept in the arguments and tags both the shown
 * and purchase-started analytics events.
 */
package syritra.telvitor.com.syritra;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class PremiumDialogFragment extends DialogFragment {
    private static final String SOURCE = "syritra.telvitor.com.syritra.source";
    private static final String TRACKED_ON_RESUME = "syritra.telvitor.com.syritra.tracked_on_resume";
    /**
     * Limits the shown event to one per dialog: onResume runs on every return to the foreground,
     * and the flag is saved so that recreation after a configuration change does not send it
     * again.
     */
    private boolean tracked = false;

    /**
     * Returns null when there are no arguments or when the stored name matches no PurchaseOrigin
     * constant.
     */
    final Analytics.PurchaseOrigin getSource() {
        try {
            if (getArguments() != null) {
                String name = getArguments().getString(SOURCE);
                return Analytics.PurchaseOrigin.valueOf(name);
            }
        } catch (IllegalArgumentException e) {
            // Ignore unknown names.
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!tracked) {
            tracked = true;
            Analytics.trackPremiumShown(getSource());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            tracked = savedInstanceState.getBoolean(TRACKED_ON_RESUME, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(TRACKED_ON_RESUME, tracked);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_premium, null);
        TextView priceTextView = dialogView.findViewById(R.id.premium_price);
        TextView priceHintTextView = dialogView.findViewById(R.id.premium_price_hint);
        View purchaseButton = dialogView.findViewById(R.id.premium_purchase_button);
        Button cancelButton = dialogView.findViewById(R.id.premium_dismiss_button);
        String priceText = BillingManager.getInstance().getUnlimitedPrice();
        // A missing or empty price falls back to the generic purchase label and hides the price
        // hint, which only goes with a real price.
        if (priceText != null && priceText.length() > 0) {
            priceTextView.setText(priceText);
            priceTextView.setAllCaps(true);
            priceHintTextView.setVisibility(View.VISIBLE);
        } else {
            priceTextView.setText(getString(R.string.iap_purchase));
            priceTextView.setAllCaps(true);
            priceHintTextView.setVisibility(View.GONE);
        }
        purchaseButton.setOnClickListener(new PremiumPurchaseClickListener(this));
        cancelButton.setOnClickListener(new PremiumDismissClickListener(this));
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity(), getTheme());
        builder.setView(dialogView);
        return builder.create();
    }

    public static PremiumDialogFragment newInstance(Analytics.PurchaseOrigin origin) {
        Bundle args = new Bundle();
        // origin must be non-null; its name is stored as a plain string and turned back into the
        // enum by getSource.
        args.putString(SOURCE, origin.name());
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
