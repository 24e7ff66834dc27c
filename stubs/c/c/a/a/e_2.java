/*
 * Plain stand-in for the PDF view renderer, under the names the app calls. It renders nothing: the
 * view shows only its background as a placeholder. Loading a document really reads it: the page
 * count is handed on to Apache PDFBox and reported to the load-complete listener.
 */
package c.c.a.a;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

public class e_2 extends View {

    public e_2(Context context, AttributeSet set) {
        super(context, set);
    }

    /** A configurator for the document behind the uri. */
    public b_2 fromUri(final Uri uri) {
        return new b_2() {
            @Override
            InputStream open() throws IOException {
                return getContext().getContentResolver().openInputStream(uri);
            }
        };
    }

    /** A configurator for the document in the stream. */
    public b_2 fromStream(final InputStream stream) {
        return new b_2() {
            @Override
            InputStream open() {
                return stream;
            }
        };
    }

    /** Load settings; the display ones have nothing to change in a view that renders nothing. */
    public abstract class b_2 {
        private String password;
        private c.c.a.a.k.d_2 onLoad;

        abstract InputStream open() throws IOException;

        public b_2 a(int defaultPage) {
            return this;
        }

        public b_2 a(boolean annotationRendering) {
            return this;
        }

        public b_2 b(boolean doubleTap) {
            return this;
        }

        public b_2 c(boolean swipeHorizontal) {
            return this;
        }

        public b_2 d(boolean swipe) {
            return this;
        }

        public b_2 e(boolean autoSpacing) {
            return this;
        }

        public b_2 b(int spacing) {
            return this;
        }

        public b_2 a(c.c.a.a.m.a scrollHandle) {
            return this;
        }

        public b_2 a(c.c.a.a.o.c_2 fitPolicy) {
            return this;
        }

        public b_2 a(String password) {
            this.password = password;
            return this;
        }

        public b_2 a(c.c.a.a.k.d_2 onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        /** Reads the document and reports its page count; a document that can't be read reports nothing. */
        public void a() {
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
