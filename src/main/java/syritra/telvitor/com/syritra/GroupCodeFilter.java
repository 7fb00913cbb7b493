/*
 * Input filter for group codes typed into JoinGroupActivity's code field; each inserted span is
 * rewritten before it reaches the field.
 */
package syritra.telvitor.com.syritra;

import android.text.InputFilter;
import android.text.Spanned;

class GroupCodeFilter implements InputFilter {
    final JoinGroupActivity.CodeInputBase owner;

    GroupCodeFilter(JoinGroupActivity.CodeInputBase owner) {
        this.owner = owner;
    }

    // Keeps only digits and letters, upper-cased
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();

        for (int i = start; i < end; ++i) {
            // Letters are upper-cased before the check, so typing or pasting "ab-12" yields
            // "AB12"; anything outside ASCII digits and A to Z is dropped.
            char ref = Character.toUpperCase(source.charAt(i));
            String charSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            if (charSet.indexOf(ref) >= 0) {
                builder.append(ref);
            }
        }

        return builder.toString();
    }
}
