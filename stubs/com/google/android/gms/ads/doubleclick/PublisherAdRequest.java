/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): an ad request that keeps its
 * custom targeting and custom event extras readable.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Bundle customTargeting;
    private final Map<Class<?>, Bundle> customEventExtras;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new Bundle(builder.customTargeting);
        customEventExtras = new HashMap<>(builder.customEventExtras);
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getCustomEventExtrasBundle(Class<?> adapterClass) {
        return customEventExtras.get(adapterClass);
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();
        private final Map<Class<?>, Bundle> customEventExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEventBanner> adapterClass, Bundle extras) {
            customEventExtras.put(adapterClass, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
