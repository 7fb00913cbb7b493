package app.groupedlist;

import android.view.View;

/**
 * Forwards clicks on the button to its row.
 *
 */
class ButtonClickListener implements View.OnClickListener {

    final ButtonItem row;

    ButtonClickListener(ButtonItem row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // Only forwards to the row; the row decides what a click does.
        row.onClicked();
    }

}
