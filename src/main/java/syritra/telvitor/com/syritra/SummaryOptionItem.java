/*
 * Compound view that inflates a title next to a Switch, filling both from the SummaryOptionItem
 * styled attributes and exposing the Switch so callers can read or listen to it.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * View that displays a Switch with a title.
 */

public class SummaryOptionItem extends LinearLayout {

    private Switch optionSwitch;

    /**
     * Both shorter constructors chain to the three-argument one with null attributes and default
     * style 0.
     */
    public SummaryOptionItem(Context context) {
        this(context, null);
    }

    public SummaryOptionItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummaryOptionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this as the root attaches the layout, so the findViewById calls below
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.view_summary_option_item, this);
        // Index 1 is read as the title and index 0 as the default switch state, so the order in
        // R.styleable.SummaryOptionItem must match.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SummaryOptionItem, 0, 0);
        String title;
        boolean defaultValue;
        try {
            // An absent title attribute gives null, and an absent default gives false.
            title = a.getString(1);
            defaultValue = a.getBoolean(0, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        TextView titleView = findViewById(R.id.summary_option_title);
        titleView.setText(title);

        optionSwitch = findViewById(R.id.summary_option_switch);
        optionSwitch.setChecked(defaultValue);
    }

    public Switch getSwitch() {
        return optionSwitch;
    }
}
