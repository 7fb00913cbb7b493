/*
 * Compound view that inflates view_category into itself and shows one name label, set first from
 * the CategoryView styleable attribute and later through getText and setText.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryView extends LinearLayout {
    private TextView nameView;

    public CategoryView(Context context) {
        this(context, null);
    }

    public CharSequence getText() {
        return nameView.getText();
    }

    public void setText(CharSequence text) {
        nameView.setText(text);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_category, this);

        nameView = (TextView) findViewById(R.id.category_name);

        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CategoryView, 0, 0);

        String tempName;
        try {
            // Index 0 is the first attribute of the CategoryView styleable; it is null when the
            // attribute is unset, which leaves the label empty.
            tempName = styledAttributes.getString(0);
        } finally {
            // Recycled in finally so the TypedArray goes back to the pool even if reading throws.
            styledAttributes.recycle();
        }

        setText(tempName);
    }
}
