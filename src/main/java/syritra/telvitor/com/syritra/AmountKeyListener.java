/*
 * Restricts typing in a CurrencyEditText to the characters it was given, and reports a numeric,
 * decimal input type so the soft keyboard shows a number pad.
 */
package syritra.telvitor.com.syritra;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

class AmountKeyListener extends DigitsKeyListener {
    final CurrencyEditText editText;
    final char[] acceptedChars;

    AmountKeyListener(CurrencyEditText editText, char[] acceptedChars) {
        this.editText = editText;
        this.acceptedChars = acceptedChars;
    }

    @Override
    protected char[] getAcceptedChars() {
        return acceptedChars;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
