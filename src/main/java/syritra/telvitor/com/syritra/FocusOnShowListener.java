/*
 * When the dialog is shown, posts an EditTextFocusTask to the edit text, so the task runs later on
 * the UI thread instead of inside onShow.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.widget.EditText;

final class FocusOnShowListener implements DialogInterface.OnShowListener
{

	final EditText editText;

	FocusOnShowListener(EditText editText)
	{
		this.editText = editText;
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		editText.post(new EditTextFocusTask(this));
	}
}
