// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer, not served): told once the
// pages are first drawn: the page count and the size of a page in the view.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
