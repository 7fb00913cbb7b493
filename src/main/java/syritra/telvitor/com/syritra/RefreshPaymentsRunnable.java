/*
 * Main-thread step after the payments are computed. Unless the task was marked finished, it tells
 * the list adapter the data changed and updates the activity state with true.
 */
package syritra.telvitor.com.syritra;

class RefreshPaymentsRunnable implements Runnable {
    @Override
    public void run() {
        if (task.finished.get()) return;

        // Skipped while the activity has no recycler view.
        if (task.activity.recyclerView != null) {
            task.activity.recyclerView.getAdapter().notifyDataSetChanged();
            task.activity.updateState(true);
        }
    }

    RefreshPaymentsRunnable(PaymentsCalculationTask parent) {
        this.task = parent;
    }

    private final PaymentsCalculationTask task;
}
