package syritra.telvitor.com.syritra;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Amount input that keeps its text valid for the current currency format. Every text change is
 * checked, and invalid text is reverted to the last valid text. Right-side formats carry a space
 * plus the symbol as a suffix that the cursor cannot enter.
 */
public class CurrencyEditText extends AppCompatEditText {
    private static final SideItem defaultFormatInfo = new CurrencyInfo(SideItem.Side.Left, "?", "?", "?", 2, 10);
    private static final DecimalFormat defaultFormat = createFormat(defaultFormatInfo);

    private String uncheckedText = null; // if a text change will cause another text change,
                                         // set this to the next text to avoid an infinite loop
    private boolean reformatsOnClearFocus = true;
    private boolean clearsOnFocus = false;
    private String lastValidText = ""; // the last text accepted as valid

    private DecimalFormat decimalFormat = defaultFormat;
    private SideItem formattingInfo = defaultFormatInfo;

    private static DecimalFormat createFormat(SideItem formattingInfo) {
        return CurrencyFormats.createFormat(formattingInfo, true, false);
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initKeyListener();
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initKeyListener();
    }

    /**
     * Accepts digits plus the locale decimal separator. '.' is always accepted as well, because
     * onTextChanged turns a typed '.' into that separator.
     */
    private void initKeyListener() {
        // create accepted digits String
        String acceptedString = "0123456789" + getFormatSymbols().getDecimalSeparator();
        if (!acceptedString.contains(".")) // add . just in case
            acceptedString += ".";
        setKeyListener(new AmountKeyListener(this, acceptedString.toCharArray()));
    }

    private void placeCursorAtEnd() {
        setIntendedSelection(getText().length());
    }

    /**
     * Empty for left-side formats. Otherwise a space plus the label, e.g. label "kr" gives " kr".
     */
    private String getCurrencySuffix() {
        if (formattingInfo.getSide() == SideItem.Side.Left)
            return "";
        return " " + getSafeCurrencySymbol();
    }

    private DecimalFormatSymbols getFormatSymbols() {
        return decimalFormat.getDecimalFormatSymbols();
    }

    /**
     * "?" stands in for a missing label, so suffix building and stripping never see null.
     */
    private String getSafeCurrencySymbol() {
        String currencySymbol = formattingInfo.getLabel();
        if (currencySymbol == null)
            currencySymbol = "?";
        return currencySymbol;
    }

    /**
     * Clamps the cursor to [0, length − suffix length]. E.g. "12,50 kr" (length 8, suffix 3) caps
     * it at 5. setSelection is only called on a change, because it calls back into
     * onSelectionChanged.
     */
    private void setIntendedSelection(int offset) {
        int min = 0, max = getText().toString().length();
        max -= getCurrencySuffix().length();
        offset = Math.min(offset, max);
        offset = Math.max(offset, min);
        if (getSelectionStart() != offset || getSelectionEnd() != offset)
            setSelection(offset);
    }

    /**
     * Marks the text as set by this class, so onTextChanged accepts it without validating.
     */
    private void setUncheckedText(String text) {
        uncheckedText = text;
        setText(text);
    }

    /**
     * Returns the entered amount. Returns 0 if no valid amount (yet).
     */
    public double getAmount() {
        // Keeps digits and the minus sign and maps the decimal separator to '.'. Grouping
        // separators and the suffix are dropped. E.g. "1.234,5 kr" with ',' as separator gives
        // "1234.5".
        final String text = getText().toString();
        String numText = "";
        for (Character c : text.toCharArray()) {
            if (Character.isDigit(c) || c.equals(getFormatSymbols().getMinusSign()))
                numText += c;

            // replace decimal separators with '.' for easy parsing
            if (c.equals(getFormatSymbols().getDecimalSeparator()))
                numText += '.';
        }

        // Empty or unparsable text, such as a lone "-" or ".", counts as 0.
        if (numText.length() == 0) return 0;
        try {
            return Double.valueOf(numText);
        } catch (NumberFormatException e) {
            Analytics.log("CurrencyEditText", "Could not parse amount (text: "
                    + numText + ") (locale: " + Locale.getDefault() + ")", e);
            return 0;
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus with a zero amount, or with clearsOnFocus, starts from a blank field. Left-side
        // formats drop the symbol while editing. Losing focus reformats the parsed amount.
        if (focused && (clearsOnFocus || getAmount() == 0)) {
            // clear edit
            resetToSuffix();
            placeCursorAtEnd();
        } else if (focused && formattingInfo.getSide() == SideItem.Side.Left) {
            setUncheckedText(stripCurrencyText(getText().toString()));
        } else if (!focused && reformatsOnClearFocus)
            // reformat amount
            setAmount(getAmount());
    }

    /**
     * Strips the suffix first, then any remaining symbol, so both sides yield bare number text.
     */
    private String stripCurrencyText(String string) {
        return string.replace(getCurrencySuffix(), "").replace(getSafeCurrencySymbol(), "");
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Only a collapsed cursor is clamped. Range selections are left as they are.
        if (isFocused() && selStart == selEnd)
            setIntendedSelection(selStart);
    }

    /**
     * The superclass constructor can set text before this class's field initializers run. During
     * that time lastValidText is still null.
     */
    @Override protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (lastValidText == null) return; // still in constructor

        // replace separator in the text from the decimal point to the right separator
        String textString = text != null ? text.toString() : "";
        // When the locale separator is not '.', a '.' inserted as one character at start is
        // converted. So is a '.' found as the last character before the suffix.
        if (text != null && getFormatSymbols().getDecimalSeparator() != '.') {
            final char[] textChars = text.toString().toCharArray();
            if (lengthAfter == 1 && text.length() > start && text.charAt(start) == '.') {
                textChars[start] = getFormatSymbols().getDecimalSeparator();
            }
            final int suffixLength = getCurrencySuffix().length();
            // E.g. "12. kr" has length 6 and suffix length 3, so index 6−1−3=2 is checked.
            final int charIndex = textChars.length - 1 - suffixLength;
            if (charIndex >= 0 && charIndex < textChars.length && textChars[charIndex] == '.') {
                textChars[charIndex] = getFormatSymbols().getDecimalSeparator();
                Analytics.log("CurrencyEditText", "Had to replace decimal period " +
                        "via alternative method (lengthAfter: " + lengthAfter
                        + ", lengthBefore: " + lengthBefore
                        + ", start: " + start
                        + ", length: " + text.length()
                        + ")");
            }
            textString = String.valueOf(textChars);
        }

        // validate text
        // stop if text doesn't change
        if (lastValidText.equals(textString)) return;

        // Text this class set itself is taken as is and the marker cleared. This ends the loop of
        // setText calling back into this method.
        if (uncheckedText != null && uncheckedText.equals(textString)) {
            // text is going to be checked externally anyway
            lastValidText = uncheckedText;
            uncheckedText = null;
            return;
        } else if (textString.length() == 0 && lastValidText.length() > 0) {
            lastValidText = "";
            resetToSuffix();
            return;
        }

        boolean valid = isValidInput(textString);
        valid |= isSingleDeletion(lastValidText, textString, getCurrencySuffix()); // allow deleting through invalid formats
        if (valid) {
            // Offset is read before setText, which can move the cursor.
            int offset = getSelectionStart();
            lastValidText = textString;
            // keep offset the same while setting text
            setUncheckedText(textString);
            if (isFocused())
                setIntendedSelection(offset);
        } else {
            // Invalid input reverts to the last valid text with the cursor at the end.
            setUncheckedText(lastValidText);
            placeCursorAtEnd();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A view that is both disabled and not clickable ignores touches entirely.
        if (!isEnabled() && !isClickable())
            return false;
        return super.onTouchEvent(event);
    }

    private void resetToSuffix() {
        // Right-side formats keep the suffix even when empty, so isValidInput's suffix check still
        // passes.
        setUncheckedText(formattingInfo.getSide() == SideItem.Side.Right ? getCurrencySuffix() : "");
    }

    /**
     * Sets the entered amount.
     */
    public void setAmount(double amount) {
        // show amounts that round to zero as a plain zero
        double digits = formattingInfo.getPosition();
        // Rounds to the format's fraction digits. With 2 digits, -0.001 rounds to 0 and is shown
        // as "0" rather than "-0.00".
        double rounded = Math.round(Math.pow(10, digits) * amount) / Math.pow(10, digits);
        if (rounded == 0) amount = 0;
        setUncheckedText(decimalFormat.format(amount) + getCurrencySuffix());
    }

    public void setClearsOnFocus(boolean clearsOnFocus) {
        this.clearsOnFocus = clearsOnFocus;
    }

    public void setCurrencyFormattingInfo(SideItem formattingInfo) {
        // The same instance means nothing changes. Otherwise the current amount is re-rendered in
        // the new format, and null falls back to the default.
        if (formattingInfo == this.formattingInfo)
            return;
        // Read before the format changes, because parsing depends on the current separators.
        final Double amount = getAmount();
        this.formattingInfo = formattingInfo != null ? formattingInfo : defaultFormatInfo;
        this.decimalFormat = createFormat(this.formattingInfo);
        setAmount(amount);
    }

    public void setReformatsOnClearFocus(boolean reformatsOnClearFocus) {
        this.reformatsOnClearFocus = reformatsOnClearFocus;
    }

    /**
     * Whether the transition represents a deletion of one of the digits.
     */
    static boolean isSingleDeletion(String old, String edit, final String currencySuffix) {
        // removing the currency suffix is not allowed
        if (old.contains(currencySuffix) && !edit.contains(currencySuffix))
            return false;

        // the edit represents a deletion if old is just longer and it is a combination of these two
        final int diff = old.length() - edit.length();
        // Text of equal or greater length is never a deletion.
        if (diff <= 0)
            return false;
        else {
            // see where the two strings start differing
            int breakIndex = -1;
            for (int i = 1; i <= edit.length(); i++) {
                String oldHead = old.substring(0, i);
                String editHead = edit.substring(0, i);
                if (!oldHead.equals(editHead)) {
                    breakIndex = i - 1;
                    break;
                }
            }

            // the edit is a prefix of the older text: characters were removed at the end
            if (breakIndex == -1)
                return true;
            else {
                // E.g. "123,45" → "13,45": diff 1, the texts first differ at index 1, and old
                // from index 2 equals edit from index 1 ("3,45").
                final String oldRest = old.substring(breakIndex + diff);
                final String editRest = edit.substring(breakIndex);
                return oldRest.equals(editRest); // deletion only
            }
        }
    }

    /**
     * Returns whether the given text is a valid amount input.
     */
    private boolean isValidInput(final String editString) {
        // Right-side text must end with the suffix, and only one decimal separator is allowed.
        // Grouping separators and minus signs are allowed anywhere but not counted.
        final SideItem format = this.formattingInfo;
        final String suffix = getCurrencySuffix();

        // check for the currency symbol for the right side style
        if (format.getSide() == SideItem.Side.Right
                && (!editString.contains(suffix)
                || !editString.substring(editString.length() - suffix.length()).equals(suffix)))
            return false;

        // check for the number of digits
        final String numString = stripCurrencyText(editString);
        final char[] digits = numString.toCharArray();
        boolean foundDecimalPoint = false;
        int integralDigitCount = 0, fractionalDigitCount = 0;

        for (Character c : digits)
            // do not allow multiple separators
            if (c.equals(getFormatSymbols().getDecimalSeparator())) {
                if (foundDecimalPoint)
                    return false;
                else
                    foundDecimalPoint = true;
            }
            // group separator and minus sign
            else if (c.equals(getFormatSymbols().getGroupingSeparator()) || c.equals(getFormatSymbols().getMinusSign()))
                // these characters are allowed but not counted
                continue;
            // allow digits
            else if ("0123456789".indexOf(c) >= 0)
                if (foundDecimalPoint)
                    fractionalDigitCount++;
                else
                    integralDigitCount++;
            // disallow other characters
            else
                return false;

        // Integral digits are capped by getCount() and fractional digits by getPosition(). E.g.
        // with position 2, "12,345" is rejected.
        if (integralDigitCount > format.getCount()) return false;
        if (fractionalDigitCount > format.getPosition()) return false;

        return true;
    }
}
