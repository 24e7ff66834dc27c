package com.zennovio.uilib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import c.c.a.a.e_2;
import c.c.a.a.m.a;

/**
 * A PDF view that knows its tag. It reports loadComplete through Cocos2dxPdfViewHelper, so native
 * code is told which view finished.
 */
public class Cocos2dxPdfView extends e_2 implements c.c.a.a.k.d_2 {
    private static final String TAG = Cocos2dxPdfView.class.getSimpleName();

    private int _viewTag;
    public Cocos2dxPdfView(int viewTag, Context context, AttributeSet set) {
        super(context, set);
        _viewTag = viewTag;
    }

    /**
     * Leaves _viewTag at 0, so completions from a view built this way report tag 0.
     */
    public Cocos2dxPdfView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * The download is asynchronous, so this returns before any content appears.
     */
    public void loadURL(final String url) {
        Cocos2dxPdfViewStream.load(this, url);
    }

    public void load(Uri path) {
        e_2.b_2 configurator = fromUri(path);
        configurator.d(true);
        configurator.c(true);
        configurator.a(0);
        configurator.a(false);
        configurator.b(true);
        configurator.a((String)null);
        configurator.a((a)null);
        int SPACING = 6;
        configurator.b(SPACING);
        configurator.e(false);
        configurator.a(c.c.a.a.o.c_2.WIDTH);
        configurator.a(this);
        configurator.a();
    }

    @Override
    public void loadComplete(int pages) {
        Cocos2dxPdfViewHelper._loadComplete(_viewTag, pages);
    }

}
