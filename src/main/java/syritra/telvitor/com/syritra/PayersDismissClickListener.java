/*
 * Click listener that closes the payers dialog. Clearing focus first makes a focused amount field
 * lose focus, which runs PayerAmountFocusListener and stores its amount before the listener is
 * notified.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Drops focus, notifies the listener, then closes the payers dialog.
 */
class PayersDismissClickListener implements View.OnClickListener
{
	final PayersFragment owner;

	PayersDismissClickListener(PayersFragment payersFragment)
	{
		this.owner = payersFragment;
	}

	@Override
	public void onClick(View v)
	{
		owner.payersList.clearFocus();
		owner.notifyListener();
		owner.dismiss();
	}
}
