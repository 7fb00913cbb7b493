/*
 * A date picker field whose title is the from-date string, read through the owning setup's own
 * owner.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import java.util.Date;

class FromDateItem extends DatePickerField
{
	final DateFilterSetup owner;

	FromDateItem(DateFilterSetup dateFilterSetup, Context context, Date date)
	{
		super(context, date);
		owner = dateFilterSetup;
	}

	@Override
	public CharSequence getTitle()
	{
		return owner.owner.getString(R.string.from_date);
	}
}
