/*
 * Click handler that closes the floating menu of the fragment it was built with, passing true as
 * the second argument to setOpen on every click.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class CloseMenuClickListener implements View.OnClickListener {

    final FloatingMenuFragment fragment;

    CloseMenuClickListener(FloatingMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the menu; this listener never opens it.
        fragment.setOpen(false, true);
    }

}
