/*
 * Plain stand-in for the Five ad SDK (not rebuilt: an ad service): the ad events.
 */
package com.elvovia.ad;

public interface FiveAdListener {
    enum ErrorCode {
        NETWORK_ERROR, NO_CACHED_AD, NO_FILL, BAD_APP_ID, BAD_SLOT_ID, INVALID_STATE, UNSUPPORTED_OS_VERSION, SUPPRESSED
    }

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);
}
