/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): ad sizes in dp, turned into
 * pixels with the display density. A negative width takes the display's width; a negative height
 * takes 32, 50 or 90 dp by the display's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FLUID = new AdSize(-3, -4);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width < 0 ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (height >= 0) {
            return Math.round(height * metrics.density);
        }
        float screenHeight = metrics.heightPixels / metrics.density;
        return Math.round((screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90) * metrics.density);
    }
}
