/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): the view an ad's video plays
 * in, a plain FrameLayout.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
