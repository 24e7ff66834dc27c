/*
 * Plain stand-in for Amazon APS (not rebuilt: an ad service): a bid failure.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
