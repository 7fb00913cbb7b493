/*
 * Key listener for PercentageEditText that limits typed input to digits, "%" and the decimal
 * separator, and asks for a decimal number keyboard.
 */
package syritra.telvitor.com.syritra;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Accepts the keys of a percentage: digits, the locale's decimal separator and "%".
 */
class PercentageKeyListener extends NumberKeyListener {

    final PercentageEditText editText;

    PercentageKeyListener(PercentageEditText editText) {
        this.editText = editText;
    }

    @Override
    protected char[] getAcceptedChars() {
        // A new array is built on every call from the current value of
        // PercentageEditText.decimalSeparator.
        return ("0123456789%" + PercentageEditText.decimalSeparator).toCharArray();
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
