/*
 * Displays PDF bytes in a PDFView. loadPdf can be called before the fragment has a view. In that
 * case the load task is kept and run in onViewCreated; otherwise it runs at once.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.telvitor.groupmodel.ErrorCallback;

public class PdfFragment extends Fragment {
    PDFView pdfView;
    private Runnable pendingRender;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_pdf, viewGroup, false);
        this.pdfView = (PDFView) inflate.findViewById(R.id.view_pdf);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs the deferred load at most once, then clears it.
        if (this.pendingRender != null) {
            this.pendingRender.run();
            this.pendingRender = null;
        }
    }

    public void loadPdf(Context context, byte[] pdfBytes, ErrorCallback errorCallback) {
        Runnable runnable = new PdfLoadTask(this, pdfBytes, context, errorCallback);
        // Without a view yet, rendering waits until the view is created
        if (getView() == null) {
            // Only the latest task is kept; a second call before the view exists replaces the
            // first.
            this.pendingRender = runnable;
        } else {
            runnable.run();
        }
    }
}
