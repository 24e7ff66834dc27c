/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): what a banner custom event
 * reports to the SDK's mediation.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Lacks the real listener's click, open and close callbacks.
 */
public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();
}
