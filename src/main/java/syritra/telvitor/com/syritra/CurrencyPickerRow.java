/*
 * Shows one currency as a clickable grouped-list row with its code, its symbol and an optional
 * rate field. createContent inflates the views and bind fills the text views and the rate. setRate
 * may come before or after inflation because the rate values are kept in fields.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.groupedlist.ContentItem;

/**
 * rateEdit exists only after createContent. Before that, setRate just stores the values and
 * bind applies them.
 */
public class CurrencyPickerRow extends ContentItem
{
    private CurrencyInfo currency;
    private TextView codeView;
    private TextView nameView;
    private CurrencyEditText rateEdit;
    private double amount;
    private SideItem currencyFormat;
    /**
     * Stays false until setRate is called, so the rate field is hidden for any row never given a
     * rate.
     */
    private boolean hasRate = false;

    public CurrencyPickerRow(CurrencyInfo currency)
    {
        this.currency = currency;
        setClickable(true);
    }

    /**
     * Needs the views from createContent, since rateEdit is used in both branches.
     */
    private void updateRate()
    {
        if (hasRate)
        {
            rateEdit.setVisibility(View.VISIBLE);
            rateEdit.setCurrencyFormattingInfo(currencyFormat);
            rateEdit.setAmount(amount);
        }
        else
        {
            rateEdit.setVisibility(View.GONE);
        }
    }

    public void setRate(double rate, SideItem rateFormat)
    {
        hasRate = true;
        amount = rate;
        currencyFormat = rateFormat;

        if (rateEdit != null)
        {
            updateRate();
        }
    }

    @Override
    public void bind()
    {
        codeView.setText(currency.getCode());
        // The name view is given the currency's symbol.
        nameView.setText(currency.getSymbol());

        updateRate();
    }

    public CurrencyInfo getCurrency()
    {
        return currency;
    }

    @Override
    public View createContent(Context context, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because attachToRoot is false, the inflated row root is returned without being added to
        // parent.
        View view = inflater.inflate(R.layout.row_currency_picker, parent, false);

        codeView = view.findViewById(R.id.currency_picker_row_code);
        nameView = view.findViewById(R.id.currency_picker_row_name);
        rateEdit = view.findViewById(R.id.currency_picker_row_rate);

        return view;
    }
}
