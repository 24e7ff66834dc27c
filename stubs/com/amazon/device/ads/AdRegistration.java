/*
 * Plain stand-in for Amazon APS (not rebuilt: an ad service): registration keeps the app key.
 */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static String appKey;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String key, Context context) {
        appKey = key;
        return new AdRegistration();
    }

    static boolean hasAppKey() {
        return appKey != null && !appKey.isEmpty();
    }
}
