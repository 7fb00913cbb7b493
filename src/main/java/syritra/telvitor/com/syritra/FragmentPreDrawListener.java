/*
 * One-shot pre-draw hook that gives the fragment's form text field focus just before the view
 * first draws.
 */
package syritra.telvitor.com.syritra;

import android.view.View;
import android.view.ViewTreeObserver;

class FragmentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    @Override
    public boolean onPreDraw() {
        // It unregisters itself first, so focus is requested for the first frame only. Returning
        // true lets that frame draw.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        if (fragment.form != null) fragment.form.requestTextFocus();
        return true;
    }

    FragmentPreDrawListener(SaveEditFragment parent, View view) {
        this.fragment = parent;
        this.view = view;
    }

    final SaveEditFragment fragment;
    final View view;
}
