package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer's error listener (see PDFView): told when the bytes can't be read as
 * a PDF.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
