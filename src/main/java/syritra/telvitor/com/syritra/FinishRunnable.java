/*
 * Closes the portions activity whenever this runnable is run.
 */
package syritra.telvitor.com.syritra;

class FinishRunnable implements Runnable {
    private final PortionsActivity portionsActivity;

    FinishRunnable(PortionsActivity portionsActivity) {

        this.portionsActivity = portionsActivity;
    }

    @Override
    public void run() {
        portionsActivity.finish();
    }
}
