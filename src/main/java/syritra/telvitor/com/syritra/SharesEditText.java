/*
 * Numeric text field for a share count, limited to two characters, whose text is read back as an
 * Integer through HasNumericValue and written with setShares.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EditText for numbers
 */

public class SharesEditText extends AppCompatEditText implements HasNumericValue {

    public SharesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFilters();
    }

    public SharesEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupFilters();
    }

    /**
     * Both constructors call this after super, so any filters already set on the view are kept
     * after the two added here.
     */
    private void setupFilters() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(getFilters()));
        filters.add(0, new InputFilter.LengthFilter(2));
        // Each insert goes to index 0, so the final order is DigitsOnlyInputFilter, then the
        // two-character length filter, then the view's earlier filters.
        filters.add(0, new DigitsOnlyInputFilter(this));
        setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    @Override
    public Number getValue() {
        String text = getText().toString();
        // An empty field reads as 0 instead of being parsed.
        return text.length() == 0 ? 0 : Integer.valueOf(text);
    }

    public void setShares(int shares) {
        setText(Integer.toString(shares));
    }
}
