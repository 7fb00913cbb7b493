package syritra.telvitor.com.syritra;

/**
 * Ends the refresh indicator of the callback's fragment.
 */
class RefreshRunnable implements Runnable {

    final RatesRefreshCallback owner;

    RefreshRunnable(RatesRefreshCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.fragment.setRefreshing(false);
    }
}
