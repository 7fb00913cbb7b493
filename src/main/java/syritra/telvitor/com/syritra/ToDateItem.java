package syritra.telvitor.com.syritra;

import android.content.Context;

import java.util.Date;

/**
 * Date picker field labelled as the end of the filter range.
 */
class ToDateItem extends DatePickerField
{
	final DateFilterSetup owner;

	ToDateItem(DateFilterSetup dateFilterSetup, Context context, Date date)
	{
		super(context, date);
		owner = dateFilterSetup;
	}

	@Override
	public CharSequence getLabel()
	{
		return owner.owner.a(R.string.to_date);
	}
}
