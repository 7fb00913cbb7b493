/*
 * Render listener of the PDF view that completes a PdfLoadTask: once the first pages are drawn, it
 * calls the task's callback with a null error.
 */
package syritra.telvitor.com.syritra;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

class PdfRenderedListener implements OnRenderListener {

    final PdfLoadTask task;

    PdfRenderedListener(PdfLoadTask task) {
        this.task = task;
    }

    @Override
    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
        // Success is reported after the first render; page count and size are not used.
        task.callback.onError(null);
    }
}
