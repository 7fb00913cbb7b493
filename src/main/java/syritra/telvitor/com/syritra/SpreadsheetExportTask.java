/*
 * Summary content backed by a spreadsheet workbook: the fragment previews the given workbook,
 * export writes a fresh workbook built from the tables into a new file, and dispose closes the
 * preview workbook. getFragment must run before attach.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.telvitor.groupmodel.ErrorCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.write.WriteException;

class SpreadsheetExportTask extends SummaryActivity.SummaryContent {

    final SummaryActivity activity;
    final jxl.write.WritableWorkbook workbook;
    final String fileName;
    final List tables;
    private XlsFragment fragment;
    private boolean closed;

    SpreadsheetExportTask(SummaryActivity activity, int mode, jxl.write.WritableWorkbook workbook,
                          String fileName, List tables) {
        super(mode);
        this.activity = activity;
        this.workbook = workbook;
        this.fileName = fileName;
        this.tables = tables;
    }

    @Override
    Fragment getFragment() {
        this.fragment = new XlsFragment();
        return this.fragment;
    }

    @Override
    void attach(ErrorCallback callback) {
        if (this.fragment == null) {
            throw new IllegalStateException("Fragment must be created before rendering.");
        }
        this.fragment.show(this.activity, this.workbook);
        // Reports completion at once with a null error, since showing the workbook needs no
        // loading.
        callback.onError(null);
    }

    @Override
    File export() throws AppException {
        try {
            File file = this.activity.createExcelFile(this.fileName);
            // The export builds its own workbook from the tables rather than reusing the preview
            // workbook, and closes it after writing even when writing fails.
            jxl.write.WritableWorkbook usedWorkbook = this.activity.writeExcelSheets(file, this.fileName, this.tables);
            try {
                usedWorkbook.write();
            } finally {
                usedWorkbook.close();
            }
            return file;
        } catch (IOException | WriteException e) {
            throw this.activity.wrapException(e);
        }
    }

    @Override
    void dispose() {
        if (this.closed) {
            // The workbook is closed only once.
            return;
        }

        try {
            this.workbook.close();
            // closed is set only after a successful close, so a failed close is tried again on the
            // next dispose.
            this.closed = true;
        } catch (IOException | WriteException e) {
            Log.e("SummaryActivity", "Failed to close workbook.", e);
        }
    }
}
