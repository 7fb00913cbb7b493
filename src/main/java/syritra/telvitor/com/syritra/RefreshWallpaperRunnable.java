package syritra.telvitor.com.syritra;

/**
 * Sends a support email through FeedbackHelper for the drawer fragment.
 */
class RefreshWallpaperRunnable implements Runnable {

    final FeedbackClickListener listener;

    RefreshWallpaperRunnable(FeedbackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FeedbackHelper.sendSupportEmail(listener.fragment.getActivity());
    }
}
