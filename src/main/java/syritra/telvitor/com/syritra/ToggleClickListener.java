/*
 * Each click flips the floating menu between open and closed, passing the opposite of the
 * fragment's current open flag and true to setOpen.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final FloatingMenuFragment fragment;

    ToggleClickListener(FloatingMenuFragment floatingMenuFragment) {
        this.fragment = floatingMenuFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.setOpen(!this.fragment.open, true);
    }
}
