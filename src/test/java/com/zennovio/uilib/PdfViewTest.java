/*
 * Robolectric tests that drive the PDF view helper through static calls keyed by the integer tag
 * that createPdfView returns. Results are read from the native callbacks that the
 * NativeShadows.PdfView shadow records in NativeCalls. One test serves generated PDFs from a local
 * HTTP server and checks layout, loading order and visibility. The other loads a PDF written into
 * the app's files directory and checks that removing the view stops later loads from reporting.
 */
package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeShadows.PdfView.class)
public class PdfViewTest {
    private AppActivity activity;
    /**
     * Set only by the URL test, which is why stopServer checks for null.
     */
    private HttpServer server;

    @Before
    public void start() {
        // Clearing first keeps callbacks from an earlier test out of the assertions on
        // NativeCalls.all().
        NativeCalls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once, so its port is released before the next test.
            server.stop(0);
        }
    }

    /**
     * Builds a PDF in memory with the given number of blank pages, so the reported page count can
     * be checked against a known value: pdf(3) must give loadComplete with 3.
     */
    private static byte[] pdf(int pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void pdfFromUrlReportsItsPageCount() throws Exception {
        final byte[] book = pdf(3);
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/book.pdf");
            // Any path other than /book.pdf gets 404, and a length of -1 tells HttpServer to send
            // no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? book.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(book);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        int tag = Cocos2dxPdfViewHelper.createPdfView();
        // The helper's view sits in a FrameLayout that is the first child of the content view, and
        // the view is that layout's first child.
        FrameLayout layout = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        View view = layout.getChildAt(0);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);

        Cocos2dxPdfViewHelper.setPdfViewRect(tag, 0, 120, 1080, 1500);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The rect's width of 1080 comes back as 1030, and y becomes the top margin, while the
        // view is centred horizontally rather than placed at x.
        assertEquals(1030, params.width);
        assertEquals(120, params.topMargin);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);

        // A failed download reports nothing; downloads run one after another.
        Cocos2dxPdfViewHelper.loadURL(tag, base + "/missing.pdf");
        Cocos2dxPdfViewHelper.loadURL(tag, base + "/book.pdf");
        // Waits for the first callback only; the exact-list check then proves the 404 download
        // reported nothing and the book reported its three pages.
        NativeCalls.await(() -> !NativeCalls.all().isEmpty());
        assertEquals(list("loadComplete(" + tag + ", 3)"), NativeCalls.all());

        Cocos2dxPdfViewHelper.hide(tag);
        // INVISIBLE, not GONE, so the hidden view keeps its place in the layout.
        assertEquals(View.INVISIBLE, view.getVisibility());
        Cocos2dxPdfViewHelper.show(tag);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void pdfFromFileOpensThroughFileProviderUntilRemoved() throws Exception {
        // loadFile is given a path in another directory, yet finds this file, so the helper uses
        // only the file name and looks for it here.
        File directory = new File(activity.getFilesDir(), "com_zennovio_totsukitoka_book_pdf");
        directory.mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(new File(directory, "guide.pdf"))) {
            out.write(pdf(2));
        }

        int tag = Cocos2dxPdfViewHelper.createPdfView();
        Cocos2dxPdfViewHelper.loadFile(tag, "/any/where/guide.pdf");
        NativeCalls.await(() -> !NativeCalls.all().isEmpty());
        assertEquals(list("loadComplete(" + tag + ", 2)"), NativeCalls.all());

        // After removal the tag resolves to nothing, so the second loadFile adds no call and the
        // count stays at 1.
        Cocos2dxPdfViewHelper.removePdfView(tag);
        Cocos2dxPdfViewHelper.loadFile(tag, "/any/where/guide.pdf");
        assertEquals(1, NativeCalls.all().size());
    }
}
