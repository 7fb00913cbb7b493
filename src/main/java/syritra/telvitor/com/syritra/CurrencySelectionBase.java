/*
 * A clickable text row titled with the currency string. Its text is the display name of the
 * currency code last set, and setting a code refreshes the row.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

public abstract class CurrencySelectionBase extends TextRowItem
{
    private final Context context;
    private String currencyCode = null;

    public CurrencySelectionBase(Context context)
    {
        super(true);
        this.context = context;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
        refresh();
    }

    @Override
    public String getTitle()
    {
        return context.getString(R.string.currency);
    }

    @Override
    public String getText()
    {
        // Before setCurrencyCode is called, this lookup is asked for a null code.
        return CurrencyCenter.getInstance().getCurrency(currencyCode).getDisplayName();
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }
}
