/*
 * Input filter that rejects an insertion if it contains any non-digit character, leaving the
 * existing text unchanged.
 */
package syritra.telvitor.com.syritra;

import android.text.InputFilter;
import android.text.Spanned;

class DigitsOnlyInputFilter implements InputFilter {

    final SharesEditText editText;

    DigitsOnlyInputFilter(SharesEditText editText) {
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        if (source == null) {
            return null;
        }

        // Scans the whole source, not only sourceStart to sourceEnd. One non-digit drops the
        // entire insertion: pasting "12a" inserts nothing, while "123" is kept as typed.
        for (char chr : source.toString().toCharArray()) {
            if (!Character.isDigit(chr)) {
                return "";
            }
        }

        return null;
    }
}
