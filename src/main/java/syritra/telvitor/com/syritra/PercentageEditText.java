/*
 * An edit text for percentages. Setup prepends a percentage input filter and installs a percentage
 * key listener. getPercentage parses the digits back into a double, and setPercentage writes a
 * clamped whole number with a percent sign.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PercentageEditText extends AppCompatEditText implements HasNumericValue
{
	/**
	 * Read once from the default locale when the class loads.
	 */
	static char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

	public PercentageEditText(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    setupInput();
	}

	public PercentageEditText(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    setupInput();
	}

	private void setupInput()
	{
	    setKeyListener(new PercentageKeyListener(this));

        List<InputFilter> originalFilters = new ArrayList<>(Arrays.asList(getFilters()));
        originalFilters.add(0, new PercentageInputFilter(this));
        setFilters(originalFilters.toArray(new InputFilter[originalFilters.size()]));
	}

	public double getPercentage()
	{
	    String str = "";
	    // Keeps only digits and the locale's decimal separator, which becomes a dot, so 12,5% in a
	    // comma locale parses as 12.5.
	    for (char c : getText().toString().toCharArray())
        {
	        if (Character.isDigit(c))
            {
	            str += c;
            }

	        if (c == decimalSeparator)
            {
	            str += ".";
            }
        }

        // Empty text, or more than one separator, fails to parse, is logged and gives 0.0.
        try
        {
            double percentage = Double.valueOf(str);
            return percentage;
        }
	    catch (NumberFormatException e)
        {
            Analytics.log("SharesEditText", "Could not parse percentage. Text: " + str);
            return 0.0;
        }
	}

	@Override
	public Number getValue()
    {
	    return getPercentage();
    }

    public void setPercentage(double percentage)
	{
        // Clamped to 0 to 100 and then rounded, so 99.6 becomes 100% and -5 becomes 0%.
        percentage = Math.max(0.0, Math.min(100.0, percentage));
        String text = Long.toString(Math.round(percentage)) + "%";
        setText(text);
	}
}
