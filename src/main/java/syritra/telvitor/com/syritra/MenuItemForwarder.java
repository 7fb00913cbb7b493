/*
 * Passes each toolbar menu click to the TabbedFragment given at construction and returns its
 * handleMenuItem result as the handled flag.
 */
package syritra.telvitor.com.syritra;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

class MenuItemForwarder implements Toolbar.OnMenuItemClickListener {

    final TabbedFragment target;
    MenuItemForwarder(TabbedFragment target) {
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return target.handleMenuItem(menuItem);
    }
}
