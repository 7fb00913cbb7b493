/*
 * When the drawer finishes closing, runs every action queued in the activity's deferredActions,
 * empties that queue, and takes the drawer fragment out of editing mode if the fragment is found.
 */
package syritra.telvitor.com.syritra;

class RunPendingCallback extends RootActivity.DrawerClosedListener {

    final RootActivity activity;

    RunPendingCallback(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        for (Runnable pending : activity.deferredActions) {
            pending.run();
        }
        activity.deferredActions.clear();
        DrawerFragment fragment = (DrawerFragment)activity.getSupportFragmentManager().findFragmentById(R.id.root_drawer_fragment);
        if (fragment != null) {
            fragment.setEditing(false);
        }
    }
}
