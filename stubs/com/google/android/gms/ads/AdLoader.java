/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): a custom template ad loader.
 * It stands for the ad server too: loadAd delivers the ad put up for its template id with
 * NativeCustomTemplateAd.serve, or answers onAdFailedToLoad(ERROR_CODE_NO_FILL) when there is none.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(PublisherAdRequest request) {
        // In this stub the listeners are called inside loadAd, unlike Google Mobile Ads, which
        // calls them after a network request.
        NativeCustomTemplateAd ad = NativeCustomTemplateAd.servedFor(builder.templateId);
        if (ad == null) {
            builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        ad.deliver(builder.context, builder.clickListener);
        builder.loadedListener.onCustomTemplateAdLoaded(ad);
    }

    public static class Builder {
        private final Context context;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
        private NativeCustomTemplateAd.OnCustomClickListener clickListener;
        private AdListener adListener = new AdListener() {
        };

        /**
         * The ad unit id is dropped in this stub, while Google Mobile Ads requests ads for it.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forCustomTemplateAd(String templateId, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.loadedListener = loadedListener;
            this.clickListener = clickListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
