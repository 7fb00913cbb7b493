/*
 * Reports PDF rendering failures to the load task's callback as an internal ModelException, with
 * the thrown error kept as its cause.
 */
package syritra.telvitor.com.syritra;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.telvitor.groupmodel.ModelException;

class PdfErrorListener implements OnErrorListener {

    final PdfLoadTask task;

    PdfErrorListener(PdfLoadTask task) {
        this.task = task;
    }

    @Override
    public void onError(Throwable t) {
        task.callback.onError(ModelException.internal("Could not render PDF.", t));
    }
}
