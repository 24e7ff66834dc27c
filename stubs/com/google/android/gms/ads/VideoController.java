/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): the video of an ad.
 */
package com.google.android.gms.ads;

public class VideoController {
    private final boolean hasVideoContent;

    public VideoController(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    /** The stand-in plays no video, so no lifecycle event ever reaches the callbacks. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
