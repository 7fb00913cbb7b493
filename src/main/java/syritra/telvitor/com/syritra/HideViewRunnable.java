package syritra.telvitor.com.syritra;

import android.view.View;

class HideViewRunnable implements Runnable {
	final EntryActivity parent;

	final boolean expectedDirty;

	final boolean showsCategory;

	HideViewRunnable(EntryActivity parent,
		boolean showsCategory, boolean expectedDirty) {
		this.parent = parent;
		this.showsCategory = showsCategory;
		this.expectedDirty = expectedDirty;
	}

	@Override
	public void run() {
		// Hides the category button only when showsCategory is false and the editing state at run time
		// equals expectedDirty, the state the animation started from.
		if (!showsCategory && parent.editingContext.isDirty() == expectedDirty)
			parent.categoryButton.setVisibility(View.GONE);
	}
}
