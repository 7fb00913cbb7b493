package syritra.telvitor.com.syritra;

import android.view.View;

class HideViewRunnable implements Runnable {
	final EntryActivity parent;

	final boolean expectedPayment;

	final boolean undoCheck;

	HideViewRunnable(EntryActivity parent,
		boolean undoCheck, boolean expectedPayment) {
		this.parent = parent;
		this.undoCheck = undoCheck;
		this.expectedPayment = expectedPayment;
	}

	@Override
	public void run() {
		// Hides the category button only when undoCheck is false and the editing state at run time
		// equals expectedPayment, the state the animation started from.
		if (!undoCheck && parent.editingContext.isDirty() == expectedPayment)
			parent.categoryButton.setVisibility(View.GONE);
	}
}
