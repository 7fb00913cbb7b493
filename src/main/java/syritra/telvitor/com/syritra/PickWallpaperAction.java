/*
 * Selecting this row leaves every step to OverviewFragment: the fragment decides whether storage
 * permission is needed, then requests it or launches the gallery picker. The check runs on every
 * selection, so a permission granted or revoked in between is taken into account.
 */
package syritra.telvitor.com.syritra;

/**
 * Bottom-sheet row that picks the wallpaper from the gallery, asking for storage access first
 * when the fragment says it is needed.
 */
class PickWallpaperAction extends BottomSheetBuilder.BottomSheetRow {
    final OverviewFragment owner;

    PickWallpaperAction(OverviewFragment owner, String caption, int iconResId) {
        super(caption, iconResId);
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // The permission result leads to the gallery through onRequestPermissionsResult.
        if (owner.needsStoragePermission()) {
            owner.requestStoragePermission();
        } else {
            owner.pickImageFromGallery();
        }
    }
}
