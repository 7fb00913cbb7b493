/*
 * A LinearLayout that inflates the premium feature row layout into itself and sets its text view
 * from a string attribute given in XML.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PremiumFeatureRow extends LinearLayout {

    public PremiumFeatureRow(Context context) {
        this(context, null);
    }

    public PremiumFeatureRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumFeatureRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.row_premium_feature, this);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PremiumFeatureRow, 0, 0);
        String text;
        try {
            // Index 0 is the first attribute of the PremiumFeatureRow styleable; the array is
            // recycled in finally even if reading fails.
            text = attributes.getString(0);
        } finally {
            attributes.recycle();
        }

        TextView textView = (TextView) findViewById(R.id.premium_feature_text);
        textView.setText(text);
    }
}
