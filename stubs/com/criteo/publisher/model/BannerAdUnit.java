/*
 * Plain stand-in for Criteo (not rebuilt: an ad service): a banner ad unit.
 */
package com.criteo.publisher.model;

public class BannerAdUnit {
    private final String adUnitId;
    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        this.adUnitId = adUnitId;
        this.size = size;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize getSize() {
        return size;
    }
}
