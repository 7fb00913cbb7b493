/*
 * Popup window of switches for the summary options, each switch tied to one bit of the summary
 * options value in GlobalPreferences. The constructor inflates the layout at wrap-content size,
 * sets the background and, where supported, the elevation. It then binds each switch to its bit,
 * marking two options as premium, and routes changes to a CurrencyToggleListener.
 */
package syritra.telvitor.com.syritra;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.groupedlist.ui.util.ComponentUtils;
import app.lib.core.util.bits.BitFlags;

public class SummaryOptionsPopup extends PopupWindow {

    interface ChoiceListener {

        void onChoice(int choice);
    }

    ChoiceListener listener;

    SummaryOptionsPopup(AppCompatActivity c) {
        super(LayoutInflater.from(c).inflate(R.layout.view_summary_options, null, false),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);
        setBackgroundDrawable(ResourcesCompat.getDrawable(c.getResources(), R.drawable.popup_background, null));

        // setElevation exists only from API 21, so older versions show the popup without that
        // elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(ComponentUtils.dpToPx(c, 16.0F));
        }

        // The bits are distinct powers of two (1, 2, 4, 8, 16, 32), so each switch owns one flag
        // in the stored int. The last argument marks an option as premium.
        bindOption(c, R.id.summary_option_payments, 4, false);
        bindOption(c, R.id.summary_option_currencies, 2, false);
        bindOption(c, R.id.summary_option_dates, 1, false);
        bindOption(c, R.id.summary_option_categories, 32,
                true);
        bindOption(c, R.id.summary_option_expenditure_per_person, 8, false);
        bindOption(c, R.id.summary_option_expenditure_by_category, 16, true);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    private void bindOption(AppCompatActivity c, int viewId, int bit, boolean premium) {
        Switch s = ((SummaryOptionItem) getContentView().findViewById(viewId)).getSwitch();
        // A switch starts checked when its bit is set. With stored options 5, for example, the
        // dates (1) and payments (4) switches start on.
        s.setChecked(BitFlags.isSet(GlobalPreferences.getInstance().getSummaryOptions(), bit));
        s.setOnCheckedChangeListener(new CurrencyToggleListener(this, s, premium, c, bit));
    }
}
