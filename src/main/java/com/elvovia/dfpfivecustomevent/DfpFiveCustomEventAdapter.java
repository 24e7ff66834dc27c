/*
 * Serves a Google Mobile Ads custom-event banner request with a FiveAdCustomLayout.
 * requestBannerAd builds the layout from a slot id and a pixel width, attaches a listener, then
 * starts an asynchronous load. The listener turns layout callbacks into CustomEventBannerListener
 * calls: a click becomes onAdLeftApplication, a load hands the view over, and each error code is
 * folded into one of four AdRequest codes. The one layout field is replaced on each request and
 * cleared by onDestroy.
 */
package com.elvovia.dfpfivecustomevent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.cocos2dx.lib.Cocos2dxHelper;

public class DfpFiveCustomEventAdapter implements CustomEventBanner {

    /**
     * Holds only the newest request's layout; an earlier layout is no longer referenced here once
     * a new request runs.
     */
    private FiveAdCustomLayout adLayout;

    @Override
    public void onDestroy() {
        // Only the reference is dropped; no method is called on the layout.
        adLayout = null;
    }

    /**
     * Pause and resume are not forwarded to the layout.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener,
            String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
            Bundle customEventExtras) {

        // The slot id is read from the extras, and serverParameter is unused. The width is
        // converted using the Cocos2dx activity, not the passed context; for example, a 320 dp
        // banner on a density 2.0 screen gives 640 pixels.
        adLayout = new FiveAdCustomLayout(context, customEventExtras.getString("five_banner_slot_id"),
                adSize.getWidthInPixels(Cocos2dxHelper.getActivity()));


        // The listener is attached before loadAdAsync is called.
        adLayout.setListener(new FiveAdListener() {

            @Override
            public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                // A click is reported only as leaving the app; onAdClicked and onAdOpened are
                // never sent.
                listener.onAdLeftApplication();
            }

            // Left empty, as are the events after onFiveAdLoad; only a click, an error and a load
            // reach the listener.
            @Override
            public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdError(final FiveAdInterface fiveAdInterface, final ErrorCode errorCode) {
                // Inside the anonymous listener, getClass() names that inner class, so the log tag
                // is the adapter's name plus a '$' suffix.
                Log.d(getClass().getName(), String.format("onFiveAdError: %s", errorCode.toString()));
                switch(errorCode) {
                    // Cases where there is no ad to show are reported as no fill.
                    case NO_CACHED_AD:
                    case UNSUPPORTED_OS_VERSION:
                    case SUPPRESSED:
                    case NO_FILL:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    // State and id errors mean the request itself was malformed.
                    case INVALID_STATE:
                    case BAD_APP_ID:
                    case BAD_SLOT_ID:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        break;
                    case NETWORK_ERROR:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                        break;
                    // Any code not listed above is reported as an internal error.
                    default:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        break;
                }
            }

            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                Log.d(getClass().getName(), "onFiveAdLoad");
                // Passes the layout that loaded, which a later request or onDestroy may no
                // longer hold in the field.
                listener.onAdLoaded((FiveAdCustomLayout) fiveAdInterface);
            }

            @Override
            public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {
            }

        });

        // Ask the Five SDK to load the ad into the layout.
        adLayout.loadAdAsync();
    }
}
