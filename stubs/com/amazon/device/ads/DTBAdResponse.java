/*
 * Plain stand-in for Amazon APS (not rebuilt: an ad service): a bid for one size.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
    final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }
}
