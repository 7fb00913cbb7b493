/*
 * When run, turns off the refreshing state of the fragment held by its RatesRefreshCallback owner.
 */
package syritra.telvitor.com.syritra;

/**
 * Ends the refresh indicator of the callback's fragment.
 */
class StopRefreshingRunnable implements Runnable {

    final RatesRefreshCallback owner;

    StopRefreshingRunnable(RatesRefreshCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.fragment.setRefreshing(false);
    }
}
