/*
 * Forwards a view click to the portions activity, which saves and finishes.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class PortionsClickListener implements View.OnClickListener
{
	final PortionsActivity activity;

	PortionsClickListener(PortionsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.saveAndFinish();
	}
}
