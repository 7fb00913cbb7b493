package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer's render listener (see PDFView): told once a document is loaded, with
 * its page count and its first page's size in PDF points.
 */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
