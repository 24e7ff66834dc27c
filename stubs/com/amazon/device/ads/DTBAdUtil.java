/*
 * Plain stand-in for Amazon APS (not rebuilt: an ad service): turns a bid into an ad request
 * builder whose custom targeting carries the bid's slot and size.
 */
package com.amazon.device.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public final class DTBAdUtil {
    public static final DTBAdUtil INSTANCE = new DTBAdUtil();

    private DTBAdUtil() {
    }

    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(DTBAdResponse response) {
        return new PublisherAdRequest.Builder()
                .addCustomTargeting("amznslots", response.size.slotUUID + ":" + response.size.width + "x" + response.size.height);
    }
}
