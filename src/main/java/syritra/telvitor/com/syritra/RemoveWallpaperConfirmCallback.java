/*
 * Confirm-dialog callback for DeleteWallpaperAction; on confirm, a new WallpaperService removes
 * the wallpaper of the group that the action's owner holds at that moment.
 */
package syritra.telvitor.com.syritra;

class RemoveWallpaperConfirmCallback implements Dialogs.ConfirmCallback {
    final DeleteWallpaperAction owner;

    RemoveWallpaperConfirmCallback(DeleteWallpaperAction action) {
        owner = action;
    }

    @Override
    public void onConfirm() {
        // Confirming removes the wallpaper of the owning group. Failures are shown through
        // ModelErrorListener.
        new WallpaperService().removeWallpaper(owner.owner.group,
                new ModelErrorListener(this));
    }
}
