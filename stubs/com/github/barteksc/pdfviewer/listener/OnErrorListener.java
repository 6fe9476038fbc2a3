// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer, not served): told when the
// document cannot be opened or drawn.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
