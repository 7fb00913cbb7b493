/*
 * Marks every item of the portions list's adapter as changed, with one notifyItemChanged call per
 * position, so that each row is bound again.
 */
package syritra.telvitor.com.syritra;

class RefreshAdapterRunnable implements Runnable {

    final PortionValuesFragment fragment;

    RefreshAdapterRunnable(PortionValuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        for (int i = 0; i < fragment.portionsList.getAdapter().getItemCount(); i++)
            fragment.portionsList.getAdapter().notifyItemChanged(i);
    }
}
