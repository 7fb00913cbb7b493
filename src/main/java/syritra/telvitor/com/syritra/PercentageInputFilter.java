/*
 * Limits PercentageEditText input to a number with up to three digits on each side of the decimal
 * separator, optionally with '%'.
 */
package syritra.telvitor.com.syritra;

import android.text.InputFilter;
import android.text.Spanned;

class PercentageInputFilter implements InputFilter {
    final PercentageEditText editText;

    PercentageInputFilter(PercentageEditText percentageEditText) {
        this.editText = percentageEditText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence subSequence = source.subSequence(start, end);
        for (int index = 0; index < subSequence.length(); index++) {
            char charAt = subSequence.charAt(index);
            // Any other character rejects the whole insertion by returning an empty replacement.
            if (charAt != PercentageEditText.decimalSeparator && !Character.isDigit(charAt) && charAt != '%') {
                return "";
            }
        }
        // Resulting text may have up to three digits before and after the separator
        String prefix = "" + dest.subSequence(0, dstart) + subSequence;
        String text = (prefix + dest.subSequence(dend, dest.length())).replace("%", "").replace(PercentageEditText.decimalSeparator, '.');
        // Example: "12,5%" with a comma separator becomes "12.5" and passes, and null keeps the
        // edit. "1234" fails the three-digit limit and is dropped.
        if (text.matches("^[0-9]{0,3}(\\.[0-9]{0,3})?$")) {
            return null;
        }
        return "";
    }
}
