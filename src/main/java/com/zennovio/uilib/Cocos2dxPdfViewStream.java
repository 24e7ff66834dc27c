/*
 * Downloads a PDF over HTTP on a background thread and hands the response body stream to a
 * Cocos2dxPdfView for rendering. doInBackground runs the OkHttp request and returns either a
 * buffered body stream or null. onPostExecute then runs on the UI thread, sets up the view with
 * the same settings as Cocos2dxPdfView.load and starts loading. The view is the load listener, so
 * its tag receives the completion. A failed request or a non-2xx status leaves the view untouched.
 */
package com.zennovio.uilib;

import android.os.AsyncTask;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.IOException;

class Cocos2dxPdfViewStream {
    public static void load(final Cocos2dxPdfView view, final String path) {
        new AsyncTask<String, Void, BufferedInputStream>() {

            @Override
            protected BufferedInputStream doInBackground(String... params) {
                BufferedInputStream inputStream = null;
                try {
                    String url = params[0];
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);

                    requestBuilder.get();
                    Request request = requestBuilder.build();
                    // execute blocks until the response headers arrive, which is why it sits in
                    // doInBackground. Each load builds a new client.
                    Response response = new OkHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The response is left open so that the library can read the body later;
                        // only its stream is passed on.
                        inputStream = new BufferedInputStream(response.body().byteStream());
                    } else {
                        // This response is closed here because no stream will be handed out for
                        // it.
                        response.close();
                    }
                } catch (IOException e) {
                    // a failed download leaves the view empty
                }

                return inputStream;
            }

            @Override
            protected void onPostExecute(BufferedInputStream inputStream) {
                // Null means the request threw or returned a non-2xx status, and the view then
                // stays as it was.
                if (inputStream != null) {
                    PDFView.Configurator configurator = view.fromStream(inputStream);
                    configurator.enableSwipe(true);
                    configurator.swipeHorizontal(true);
                    configurator.defaultPage(0);
                    configurator.enableAnnotationRendering(false);
                    configurator.enableDoubletap(true);
                    configurator.password(null);
                    configurator.scrollHandle(null);
                    int SPACING = 6;
                    configurator.spacing(SPACING);
                    configurator.autoSpacing(false);
                    configurator.pageFitPolicy(FitPolicy.WIDTH);
                    // The view receives loadComplete and forwards the page count under its own
                    // tag.
                    configurator.onLoad(view);
                    configurator.load();
                }
            }
        }.execute(path);
    }
}
