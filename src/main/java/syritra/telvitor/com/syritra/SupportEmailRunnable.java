/*
 * When run, looks up the host activity of the listener's fragment at that moment and passes it to
 * FeedbackHelper.sendSupportEmail.
 */
package syritra.telvitor.com.syritra;

/**
 * Sends a support email through FeedbackHelper for the drawer fragment.
 */
class SupportEmailRunnable implements Runnable {

    final FeedbackClickListener listener;

    SupportEmailRunnable(FeedbackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FeedbackHelper.sendSupportEmail(listener.fragment.getActivity());
    }
}
