/*
 * On the first pre-draw it unregisters itself so the entrance animation starts only once, and
 * returns true so that frame still draws.
 */
package syritra.telvitor.com.syritra;

import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	final PortionsActivity activity;

	PreDrawListener(PortionsActivity portionsActivity)
	{
		this.activity = portionsActivity;
	}

	@Override
	public boolean onPreDraw()
	{
		ViewTreeObserver observer = activity.personsDockView.getViewTreeObserver();
		observer.removeOnPreDrawListener(this);
		activity.animateEntrance();
		return true;
	}
}
