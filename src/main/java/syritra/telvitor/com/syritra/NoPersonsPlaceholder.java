/*
 * Row for the overview list that shows only the no-persons title string. Its background and
 * content hooks do nothing.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.ViewGroup;

import app.groupedlist.TitleDetailRow;

class NoPersonsPlaceholder extends TitleDetailRow {

    final OverviewFragment overview;

    NoPersonsPlaceholder(OverviewFragment overview) {
        this.overview = overview;
    }

    @Override
    public CharSequence getTitle() {
        return overview.getString(R.string.no_persons);
    }

    @Override
    public void updateBackground() {
    }

    @Override
    public void fillContent(Context context, ViewGroup parent) {
    }
}
