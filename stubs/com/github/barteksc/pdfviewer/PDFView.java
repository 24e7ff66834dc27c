/*
 * Plain stand-in for the PDF view renderer. It renders nothing: the view shows only its background
 * as a placeholder. Loading a document really reads it: the page count is handed on to Apache
 * PDFBox and reported to the load-complete listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /** A configurator for the document behind the uri. */
    public Configurator fromUri(final Uri uri) {
        return new Configurator() {
            @Override
            InputStream open() throws IOException {
                return getContext().getContentResolver().openInputStream(uri);
            }
        };
    }

    /** A configurator for the document in the stream. */
    public Configurator fromStream(final InputStream stream) {
        return new Configurator() {
            @Override
            InputStream open() {
                return stream;
            }
        };
    }

    /** Load settings; the display ones have nothing to change in a view that renders nothing. */
    public abstract class Configurator {
        private String password;
        private OnLoadCompleteListener onLoad;

        abstract InputStream open() throws IOException;

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableDoubletap(boolean doubleTap) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableSwipe(boolean swipe) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        /** Reads the document and reports its page count; a document that can't be read reports nothing. */
        public void load() {
            // In this stub the document is read on the calling thread and read failures are
            // dropped, unlike AndroidPdfViewer, which decodes in a background task and reports
            // failures to its onError listener.
            try (InputStream in = open(); PDDocument document = PDDocument.load(in, password != null ? password : "")) {
                if (onLoad != null) {
                    onLoad.loadComplete(document.getNumberOfPages());
                }
            } catch (IOException e) {
                // nothing to show
            }
        }
    }
}
