/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): a banner view. With an ad
 * unit id, loadAd answers onAdLoaded and shows a plain placeholder of its ad size; without one
 * it answers onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST). It keeps the last request it sent.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    private PublisherAdRequest lastRequest;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize getAdSize() {
        return adSizes[0];
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The last request that this view sent to the ad server. */
    public PublisherAdRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * In this stub the listener is answered at once inside loadAd, unlike Google Mobile Ads, which
     * fetches the ad over the network and calls the listener later.
     */
    public void loadAd(PublisherAdRequest request) {
        lastRequest = request;
        if (adUnitId == null || adUnitId.isEmpty()) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        removeAllViews();
        View placeholder = new View(getContext());
        placeholder.setBackgroundColor(Color.rgb(60, 179, 113));
        addView(placeholder, new LayoutParams(getAdSize().getWidthInPixels(getContext()), getAdSize().getHeightInPixels(getContext())));
        adListener.onAdLoaded();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
