/*
 * A PDFView that carries the integer tag it was registered under, so the page count from a
 * finished load can be reported back to Cocos2dxPdfViewHelper under that tag. It loads a content
 * URI directly, or a URL through Cocos2dxPdfViewStream. Both paths use the same display settings
 * and register this view as the load listener.
 */
package com.zennovio.uilib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

public class Cocos2dxPdfView extends PDFView implements OnLoadCompleteListener {
    private static final String TAG = Cocos2dxPdfView.class.getSimpleName();

    private int _viewTag;
    public Cocos2dxPdfView(int viewTag, Context context, AttributeSet set) {
        super(context, set);
        _viewTag = viewTag;
    }

    /**
     * The tag stays at its default of 0, so a view built with this constructor reports its load
     * completions as tag 0.
     */
    public Cocos2dxPdfView(Context context, AttributeSet set) {
        super(context, set);
    }

    public void loadURL(final String url) {
        Cocos2dxPdfViewStream.load(this, url);
    }

    public void load(Uri path) {
        PDFView.Configurator configurator = fromUri(path);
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
        // Pages are scaled to the view width, laid out left to right with a gap of 6 units and
        // opened at page 0.
        configurator.pageFitPolicy(FitPolicy.WIDTH);
        configurator.onLoad(this);
        configurator.load();
    }

    @Override
    public void loadComplete(int pages) {
        // Called by the library once the document has opened. The helper passes pages on to native
        // code only if this tag is still registered.
        Cocos2dxPdfViewHelper._loadComplete(_viewTag, pages);
    }

}
