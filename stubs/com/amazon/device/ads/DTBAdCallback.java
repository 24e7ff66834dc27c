/*
 * Plain stand-in for Amazon APS (not rebuilt: an ad service): the bid callback.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
