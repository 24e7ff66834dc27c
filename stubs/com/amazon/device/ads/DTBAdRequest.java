/*
 * Plain stand-in for Amazon APS (not rebuilt: an ad service): a bid request. It answers onSuccess
 * with a bid for its first size once AdRegistration has an app key, else onFailure. With auto
 * refresh on, it asks again every that many seconds until stop().
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTBAdSize[] sizes;
    private DTBAdCallback callback;
    private int refreshSeconds;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd(callback);
        }
    };

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /**
     * In this stub the callback runs inside loadAd on the calling thread, unlike APS, which calls
     * back only after its network bid request.
     */
    public void loadAd(DTBAdCallback callback) {
        this.callback = callback;
        if (AdRegistration.hasAppKey()) {
            callback.onSuccess(new DTBAdResponse(sizes[0]));
        } else {
            callback.onFailure(new AdError("no app key registered"));
        }
        schedule();
    }

    public void setAutoRefresh(int seconds) {
        refreshSeconds = seconds;
        schedule();
    }

    public void stop() {
        refreshSeconds = 0;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(refresh);
        if (refreshSeconds > 0 && callback != null) {
            handler.postDelayed(refresh, refreshSeconds * 1000L);
        }
    }
}
