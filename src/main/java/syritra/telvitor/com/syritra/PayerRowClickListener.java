/*
 * Click handler bound to one row of PayersFragment and to its position; the position indexes
 * payerIds, so it must stay that row's place in the list.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class PayerRowClickListener implements View.OnClickListener
{
	final PayerRow row;

	final int position;

	final PayersFragment owner;

	PayerRowClickListener(PayersFragment payersFragment, PayerRow row, int position)
	{
		this.owner = payersFragment;
		this.row = row;
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		// Taps act only in editing mode. With secondary payers they toggle the row's checkbox.
		if (owner.editing)
		{
			if (owner.hasSecondaryPayers)
			{
				// Only the checkbox changes here; the model and the dialog stay as they are.
				row.getCheckBox().setChecked(!row.getCheckBox().isChecked());
			}
			else
			{
				// Without secondary payers, the payer at this position becomes the only payer, then
				// the listener is notified and the dialog closes.
				owner.payersModel.load(owner.payerIds.get(position), null);
				owner.notifyListener();
				owner.dismiss();
			}
		}
	}
}
