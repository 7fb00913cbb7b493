/*
 * Bottom-sheet row of the overview screen with a caption and an icon; selecting it opens the
 * delete-wallpaper confirmation dialog on the owner's activity.
 */
package syritra.telvitor.com.syritra;

/**
 * Bottom-sheet row that asks for confirmation through Dialogs.confirmDeleteWallpaper.
 */
class DeleteWallpaperAction extends BottomSheetBuilder.BottomSheetRow {
    /**
     * Supplies the activity the confirmation dialog is shown on.
     */
    final OverviewFragment owner;

    DeleteWallpaperAction(OverviewFragment owner, String caption, int iconResId) {
        super(caption, iconResId);
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // RemoveWallpaperConfirmCallback receives this row, not the fragment.
        Dialogs.confirmDeleteWallpaper(owner.getActivity(), new RemoveWallpaperConfirmCallback(this));
    }
}
