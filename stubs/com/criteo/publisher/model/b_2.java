/*
 * Plain stand-in for Criteo (not rebuilt: an ad service), under the name the app calls: a banner
 * ad unit.
 */
package com.criteo.publisher.model;

public class b_2 {
    private final String adUnitId;
    private final AdSize size;

    public b_2(String adUnitId, AdSize size) {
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
