/*
 * Plain stand-in for Criteo (not rebuilt: an ad service): the bid source, which has no bid, so a
 * request gets nothing added.
 */
package com.criteo.publisher;

import com.criteo.publisher.model.BannerAdUnit;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class Criteo {
    private static final Criteo INSTANCE = new Criteo();

    public static Criteo getInstance() {
        return INSTANCE;
    }

    /**
     * The builder is left untouched here, unlike Criteo, which adds its bid's keywords when it
     * holds a bid.
     */
    public void setBidsForAdUnit(PublisherAdRequest.Builder builder, BannerAdUnit adUnit) {
    }
}
