/*
 * A date picker field whose title is the to-date string, read through the owning setup's own
 * owner.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import java.util.Date;

class ToDateItem extends DatePickerField
{
	final DateFilterSetup owner;

	ToDateItem(DateFilterSetup dateFilterSetup, Context context, Date date)
	{
		super(context, date);
		owner = dateFilterSetup;
	}

	@Override
	public CharSequence getTitle()
	{
		return owner.owner.getString(R.string.to_date);
	}
}
