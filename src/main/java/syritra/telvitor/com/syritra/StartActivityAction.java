/*
 * Bottom-sheet row that launches its intent from an OverviewFragment for a result under request
 * code 3, then turns analytics tracking on.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;

class StartActivityAction extends BottomSheetBuilder.BottomSheetRow {
    final OverviewFragment owner;
    final Intent intent;

    StartActivityAction(OverviewFragment owner, String label, int iconId, Intent intent) {
        super(label, iconId);
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void onSelected() {
        owner.startActivityForResult(intent, 3);
        Analytics.setTracking(true);
    }
}
