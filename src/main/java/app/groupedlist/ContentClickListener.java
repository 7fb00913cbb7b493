package app.groupedlist;

import android.view.View;

/**
 * Forwards clicks on a content row to the row while it is clickable.
 *
 */
class ContentClickListener implements View.OnClickListener {

    final ContentItem row;

    ContentClickListener(ContentItem row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // The flag is read at click time, so later setClickable calls take effect without
        // replacing the listener.
        if (row.clickable) {
            row.onContentClicked();
        }
    }

}
