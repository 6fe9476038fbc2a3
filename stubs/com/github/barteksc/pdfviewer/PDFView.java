// Stand-in for AndroidPdfViewer 2.x's PDFView (com.github.barteksc.pdfviewer, not served): a view
// that shows a PDF file with android.graphics.pdf.PdfRenderer, every page as a bitmap as wide as
// the view, one under the other in a vertical scroll. fromFile(File) gives the Configurator; its
// shrunk a(int) sets the page scrolled to first (clamped to the document), onError / onRender set
// the listeners and the shrunk a() loads.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

/**
 * Shows a PDF by rendering each page into a full-width bitmap, stacked in a vertical scroll view;
 * the Configurator's load call waits until the view has a width. Unlike AndroidPdfViewer, which
 * decodes pages in the background and supports zoom and swipe, this view renders every page at
 * once and offers no gestures.
 */
public class PDFView extends FrameLayout {

    private final ScrollView scrollView;
    private final LinearLayout pages;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Number of pages shown (0 before loading). */
    public int getPageCount() {
        return pages.getChildCount();
    }

    private void load(final Configurator configurator) {
        if (getWidth() == 0) {
            // not laid out yet: load once the view has its width
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() == 0) {
                        render(configurator, getResources().getDisplayMetrics().widthPixels);
                    } else {
                        render(configurator, getWidth());
                    }
                }
            });
        } else {
            render(configurator, getWidth());
        }
    }

    /**
     * Runs on the main thread and keeps one ARGB bitmap per page, so memory grows with page count;
     * the library renders only the visible parts.
     */
    private void render(Configurator configurator, int width) {
        pages.removeAllViews();
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = ParcelFileDescriptor.open(configurator.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int count = renderer.getPageCount();
            float pageWidth = width;
            float pageHeight = 0;
            for (int i = 0; i < count; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int height = Math.max(1, Math.round(width * (float) page.getHeight() / Math.max(1, page.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageBitmap(bitmap);
                pages.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (i == 0) {
                    pageHeight = height;
                }
            }
            if (count > 0) {
                final int first = Math.max(0, Math.min(configurator.defaultPage, count - 1));
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, pages.getChildAt(first).getTop());
                    }
                });
            }
            if (configurator.onRenderListener != null) {
                configurator.onRenderListener.onInitiallyRendered(count, pageWidth, pageHeight);
            }
        } catch (Throwable t) {
            pages.removeAllViews();
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(t);
            }
        } finally {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (Exception ignored) {
                    // already closed
                }
            }
        }
    }

    /** Settings of one document load. */
    public class Configurator {

        private final File file;
        private int defaultPage;
        private OnErrorListener onErrorListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** Page shown first. */
        public Configurator a(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRenderListener = listener;
            return this;
        }

        /** Loads and shows the document. */
        public void a() {
            load(this);
        }
    }
}
