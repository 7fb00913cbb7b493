/*
 * Runnable that loads PDF bytes into the owner fragment's PDFView. Render and error events go to
 * listeners that hold this task and reach its callback through it.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import app.groupedlist.ui.util.ComponentUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.telvitor.groupmodel.ErrorCallback;

class PdfLoadTask implements Runnable {

    final PdfFragment owner;
    final byte[] pdfBytes;
    final Context context;
    final ErrorCallback callback;

    PdfLoadTask(PdfFragment owner, byte[] pdfBytes, Context context, ErrorCallback callback) {
        this.owner = owner;
        this.pdfBytes = pdfBytes;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        PDFView.Configurator configurator = owner.pdfView.fromBytes(pdfBytes);
        // Pages are separated by 1 dp, converted to pixels for this context.
        configurator.spacing(ComponentUtils.dpToPx(context, 1.0F));
        // Both listeners are attached before load() starts rendering, so none of its events are
        // missed.
        configurator.onRender(new PdfRenderedListener(this))
                .onError(new PdfErrorListener(this))
                .load();
    }
}
