/*
 * Manages PDF views as children of a single FrameLayout, with native code addressing them by
 * integer tags. createPdfView returns a tag at once and, on the UI thread, builds a grey full-size
 * view, adds it to the layout and registers it. The other methods post UI-thread work that looks
 * the tag up and changes visibility, layout or content only if the view is still registered.
 * Loading a URL or a local file ends in Cocos2dxPdfView.loadComplete, which calls _loadComplete
 * here to send the page count to native code. The constructor must run first, because it supplies
 * the layout and creates the map.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxPdfViewHelper {

    private static final String TAG = "Cocos2dxPdfViewHelper";
    private static SparseArray<Cocos2dxPdfView> pdfViews;
    /**
     * The parent of every view, set by the constructor and shared by all the static methods.
     */
    private static FrameLayout layout;
    /**
     * Next tag to hand out; it goes up by one on each create.
     */
    private static int viewTag;

    public Cocos2dxPdfViewHelper(FrameLayout layout) {
        Cocos2dxPdfViewHelper.layout = layout;
        Cocos2dxPdfViewHelper.pdfViews = new SparseArray<Cocos2dxPdfView>();
    }

    private static native void loadComplete(int index, int pages);

    /**
     * Called from the view's load listener. Moving to the UI thread keeps this map read alongside
     * all the other map accesses, and a view removed while it was loading is ignored.
     */
    public static void _loadComplete(final int index, final int pages) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if(view != null) {
                    loadComplete(index, pages);
                }
            }
        });
    }

    public static int createPdfView() {
        // Captured before the increment, so the view's own tag, its map key and the returned value
        // all match.
        final int index = viewTag;
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view;
                view = new Cocos2dxPdfView(index, Cocos2dxHelper.getActivity(), null);
                view.setBackgroundColor(Color.GRAY);

                // The view fills the layout until setPdfViewRect gives it a size.
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(view, frameParams);
                pdfViews.put(index, view);
            }
        });

        return viewTag++;
    }

    public static void removePdfView(final int index){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if (view != null) {
                    // The view is dropped from the map and detached from the layout together.
                    // Removing it only from the map would leave it on screen.
                    pdfViews.remove(index);
                    layout.removeView(view);
                }
            }
        });
    }

    public static void show(final int index) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void hide(final int index) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if(view != null) {
                    // INVISIBLE hides the view but keeps its place in the layout.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void setPdfViewRect(final int index, final int _left, final int _top, final int _width, final int _height) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if(view != null) {
                    // New params replace any earlier ones. The MATCH_PARENT values are overwritten
                    // below by the requested size.
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The view is centred horizontally and pinned to the top, so its horizontal
                    // position comes from the centring, not from a left margin.
                    frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    frameParams.topMargin = _top;
                    // Width is cut by 50 pixels. For example, a width of 1080 gives a 1030-pixel
                    // view, which leaves 25 pixels on each side in a 1080-wide layout.
                    frameParams.width = _width - 50;
                    frameParams.height = _height;
                    view.setLayoutParams(frameParams);
                }
            }
        });
    }

    public static void loadURL(final int index, final String path) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if (view != null) {
                    // The download runs off the UI thread in Cocos2dxPdfViewStream; this call only
                    // starts it.
                    view.loadURL(path);
                }
            }
        });
    }

    /**
     * Only the file name of path is used. The file is looked up in the app files directory under a
     * fixed folder, so "/x/y/book.pdf" opens files/com_zennovio_totsukitoka_book_pdf/book.pdf.
     */
    public static void loadFile(final int index, final String path) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPdfView view = pdfViews.get(index);
                if (view != null) {
                    String fileName = new File(path).getName();
                    File directory = new File(Cocos2dxActivity.getContext().getFilesDir(), "com_zennovio_totsukitoka_book_pdf");
                    File file = new File(directory, fileName);

                    // FileProvider turns the file into a content URI under the app's provider
                    // authority. It throws IllegalArgumentException if the file is outside the
                    // provider's configured paths.
                    android.net.Uri fileUri = FileProvider.getUriForFile(Cocos2dxActivity.getContext(), "com.zennovio.totsukitoka.fileprovider", file);
                    view.load(fileUri);
                }
            }
        });
    }
}
