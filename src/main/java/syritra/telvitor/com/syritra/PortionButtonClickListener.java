/*
 * On click, clears focus in the portions list so that a focused amount field saves its value
 * through its focus listener, then passes the stored button to the fragment's done listener if one
 * is set.
 */
package syritra.telvitor.com.syritra;

import android.view.View;
import android.widget.Button;

class PortionButtonClickListener implements View.OnClickListener {

    final PortionValuesFragment fragment;
    final Button button;

    PortionButtonClickListener(PortionValuesFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        fragment.portionsList.clearFocus();
        if (fragment.doneClickListener != null)
            fragment.doneClickListener.onClick(button);
    }
}
