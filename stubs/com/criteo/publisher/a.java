/*
 * Plain stand-in for Criteo (not rebuilt: an ad service), under the name the app calls: the bid
 * source, which has no bid, so a request gets nothing added.
 */
package com.criteo.publisher;

import com.criteo.publisher.model.b_2;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(PublisherAdRequest.Builder builder, b_2 adUnit) {
    }
}
