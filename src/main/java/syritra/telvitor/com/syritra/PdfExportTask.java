/*
 * Summary content backed by rendered PDF bytes: getFragment creates the viewer fragment, attach
 * loads the bytes into it with the caller's callback, and export writes the same bytes to a new
 * summary file. getFragment must run before attach.
 */
package syritra.telvitor.com.syritra;

import androidx.fragment.app.Fragment;

import com.telvitor.groupmodel.ErrorCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PdfExportTask extends SummaryActivity.SummaryContent {

    final SummaryActivity activity;
    final byte[] data;
    final String fileName;
    private PdfFragment fragment;

    PdfExportTask(SummaryActivity activity, int sheetCount, byte[] data, String fileName) {
        super(sheetCount);
        this.activity = activity;
        this.data = data;
        this.fileName = fileName;
    }

    @Override
    Fragment getFragment() {
        // Each call creates a new fragment and replaces the one attach will use.
        this.fragment = new PdfFragment();
        return this.fragment;
    }

    @Override
    void attach(ErrorCallback callback) {
        if (this.fragment == null) {
            throw new IllegalStateException("Fragment must be created before rendering.");
        }
        this.fragment.loadPdf(this.activity, this.data, callback);
    }

    @Override
    File export() throws AppException {
        File file = null;
        FileOutputStream out = null;
        try {
            file = this.activity.createSummaryFile(this.fileName, "pdf");
            out = new FileOutputStream(file);
            // Writes the whole byte array in one call, so the file holds exactly the rendered PDF.
            out.write(this.data);
        } catch (IOException e) {
            // The activity turns the IOException into the app's exception type.
            throw this.activity.wrapException(e);
        } finally {
            // Closes the stream whether or not the write succeeded; an error on close is dropped
            // and the file is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                }
            }
        }
        return file;
    }

    @Override
    void dispose() {
        // Nothing to do here, nothing's open
    }
}
