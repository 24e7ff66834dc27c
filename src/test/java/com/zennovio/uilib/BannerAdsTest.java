/*
 * Drives the banner helpers the way the native game side calls them, on a Robolectric-built
 * AppActivity. It checks three things: which native callbacks reach the NativeCalls log, what
 * targeting and Five extras each PublisherAdView request carries, and how the view is scaled and
 * moved into its frame. The project's APS and banner shadows run alongside CriteoRecorder, so each
 * Criteo bid call becomes a record in the same ordered log as the callbacks. The Five custom-event
 * adapter is then driven directly through a recording mediation listener, once with a layout that
 * always fails with a chosen error.
 */
package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.criteo.publisher.Criteo;
import com.criteo.publisher.model.BannerAdUnit;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdListener;
import com.elvovia.dfpfivecustomevent.DfpFiveCustomEventAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeShadows.APSBanner.class, NativeShadows.Banner.class, BannerAdsTest.CriteoRecorder.class})
public class BannerAdsTest {
    // Frame view that the helpers add their banners to. It is the first child of the activity's
    // content view and is looked up again for each test in start().
    private ViewGroup layout;

    /** Records each Criteo bid request (the stand-in has no bid). */
    @Implements(value = Criteo.class, isInAndroidSdk = false)
    public static class CriteoRecorder {
        @Implementation
        public void setBidsForAdUnit(PublisherAdRequest.Builder builder, BannerAdUnit adUnit) {
            // The builder is left untouched, so requests get no Criteo targeting. Each record
            // reads like "criteo(/unit/banner, 320x50)", and its place in the log shows when the
            // bid step runs relative to didSetupAd and didReceiveAd.
            NativeCalls.record("criteo", adUnit.getAdUnitId(), adUnit.getSize().getWidth() + "x" + adUnit.getSize().getHeight());
        }
    }

    /** A Five layout whose load fails with the error set here. */
    @Implements(value = FiveAdCustomLayout.class, isInAndroidSdk = false)
    public static class FiveFailing extends ShadowViewGroup {
        /**
         * Static so a test can choose the error before the adapter creates its layout. It is
         * shared by every shadowed layout and must be set before each request.
         */
        static FiveAdListener.ErrorCode error;
        @RealObject
        private FiveAdCustomLayout layout;
        /**
         * Captured by setListener and dereferenced by loadAdAsync, so the adapter has to set a
         * listener before it loads.
         */
        private FiveAdListener listener;

        @Implementation
        public void setListener(FiveAdListener listener) {
            this.listener = listener;
        }

        @Implementation
        public void loadAdAsync() {
            // Reports the failure synchronously inside loadAdAsync. The adapter's mediation
            // callback has therefore fired by the time requestBannerAd returns, and the test can
            // read NativeCalls straight away.
            listener.onFiveAdError(layout, error);
        }
    }

    @Before
    public void start() {
        // Empties the shared call log so each test's list assertions start from nothing; activity
        // setup runs after the clear.
        NativeCalls.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private PublisherAdView banner() {
        // Takes the last child, which assumes the helpers append each banner at the end of the
        // frame view and add nothing after it. After a second create call it returns the newer
        // banner.
        return (PublisherAdView) layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void apsBannerLoadsWithBidAndScalesIntoItsFrame() {
        Cocos2dxAPSAdBannerViewHelper.initialize("app-key");
        int tag = Cocos2dxAPSAdBannerViewHelper.createAPSAdBannerView("/unit/aps", "slot-1", 2);
        Cocos2dxAPSAdBannerViewHelper.setFrame(tag, 0, 100, 640, 100);
        // These load arguments are shared by every APS call here; the assertions below show the 12
        // arriving as appVersion targeting.
        Cocos2dxAPSAdBannerViewHelper.load(tag, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1);
        // didSetupAd is logged before didReceiveAd, and both are in the log by the time load
        // returns, with no looper advanced.
        assertEquals(list("didSetupAd(" + tag + ")", "didReceiveAd(" + tag + ")"), NativeCalls.all());

        PublisherAdView view = banner();
        Bundle targeting = view.getLastRequest().getCustomTargeting();
        // The slot name given at creation is paired with the 320x50 size in amznslots.
        assertEquals("slot-1:320x50", targeting.getString("amznslots"));
        assertEquals("12", targeting.getString("appVersion"));
        assertEquals("1", targeting.getString("milpocheStatus"));
        // Type 2 fills the 640x100 frame: 640/320 and 100/50 both give scale 2. The numbers fit
        // scaling about the view's centre, which puts the scaled top 25 px above the unscaled one,
        // so translationY 125 lands it at the frame's y of 100.
        assertEquals(2f, view.getScaleX(), 0f);
        assertEquals(125f, view.getTranslationY(), 0f);

        // hide and show switch the same view between GONE and VISIBLE, and removal detaches it
        // from the frame view.
        Cocos2dxAPSAdBannerViewHelper.hide(tag);
        assertEquals(View.GONE, view.getVisibility());
        Cocos2dxAPSAdBannerViewHelper.show(tag);
        assertEquals(View.VISIBLE, view.getVisibility());
        Cocos2dxAPSAdBannerViewHelper.removeAPSAdBannerView(tag);
        assertNull(view.getParent());

        // A bottom banner keeps its natural size, so its top goes straight to posY.
        int bottom = Cocos2dxAPSAdBannerViewHelper.createAPSAdBannerView("/unit/aps", "slot-1", 1);
        Cocos2dxAPSAdBannerViewHelper.setFrame(bottom, 0, 100, 640, 100);
        Cocos2dxAPSAdBannerViewHelper.load(bottom, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1);
        assertEquals(1f, banner().getScaleX(), 0f);
        assertEquals(100f, banner().getTranslationY(), 0f);
    }

    @Test
    public void apsBannerWithoutBidFallsBackAndReportsFailures() {
        // Unlike the first test, the log here has no didSetupAd entry and the request carries no
        // amznslots, yet the banner still reports didReceiveAd.
        Cocos2dxAPSAdBannerViewHelper.initialize("");
        int tag = Cocos2dxAPSAdBannerViewHelper.createAPSAdBannerView("/unit/aps", "slot-1", 3);
        Cocos2dxAPSAdBannerViewHelper.load(tag, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1);
        assertNull(banner().getLastRequest().getCustomTargeting().getString("amznslots"));
        // This banner's load is expected to end in didFailToReceiveAdWithError, logged after the
        // first banner's didReceiveAd.
        int failing = Cocos2dxAPSAdBannerViewHelper.createAPSAdBannerView("", "slot-2", 2);
        Cocos2dxAPSAdBannerViewHelper.load(failing, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1);
        assertEquals(list("didReceiveAd(" + tag + ")", "didFailToReceiveAdWithError(" + failing + ")"), NativeCalls.all());
    }

    private static void load(int tag) {
        // Shared 18-argument load for Cocos2dxAdBannerViewHelper; the assertions show its 57
        // arriving as eldestBirthAgeWeek targeting.
        Cocos2dxAdBannerViewHelper.load(tag, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1, 30, 400, 13, 57, 1, 0, 1);
    }

    @Test
    public void bannerLoadsWithFiveExtrasCriteoAndRefreshingBid() {
        Cocos2dxAPSAdBannerViewHelper.initialize("app-key");
        // Size code 1 with APS slot aps-1. The final 30 shows up below as the refresh interval in
        // seconds.
        int tag = Cocos2dxAdBannerViewHelper.createAdBannerView("/unit/banner", 1, "aps-1", 30);
        Cocos2dxAdBannerViewHelper.setFrame(tag, 0, 200, 640, 100);
        load(tag);
        // The Criteo bid is requested between setup and the ad's arrival, with the unit path and
        // the 320x50 size of code 1.
        assertEquals(list("didSetupAd(" + tag + ")", "criteo(/unit/banner, 320x50)", "didReceiveAd(" + tag + ")"), NativeCalls.all());

        PublisherAdView view = banner();
        PublisherAdRequest request = view.getLastRequest();
        assertEquals("aps-1:320x50", request.getCustomTargeting().getString("amznslots"));
        assertEquals("57", request.getCustomTargeting().getString("eldestBirthAgeWeek"));
        // Each size code gets its own Five slot id in the custom-event extras: code 1 gives 31603
        // here, and codes 3 and 2 give the values checked in the next test.
        assertEquals("31603", request.getCustomEventExtrasBundle(DfpFiveCustomEventAdapter.class).getString("five_banner_slot_id"));
        // A 320x50 ad in a frame twice its size is not enlarged.
        assertEquals(1f, view.getScaleX(), 0f);
        assertEquals(200f, view.getTranslationY(), 0f);

        // Auto refresh asks for a new bid every 30 s until the banner is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // One refresh after 30 s adds two records to the three from the first load.
        assertEquals(5, NativeCalls.all().size());
        Cocos2dxAdBannerViewHelper.removeAdBannerView(tag);
        // Removal has to cancel the pending refresh: twice the interval passes with no new record,
        // and the view is detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(5, NativeCalls.all().size());
        assertNull(view.getParent());
    }

    @Test
    public void bannerSizeHiddenAndDirectRequestRules() {
        // Size code 3 with no APS slot and an interval of 0; no amznslots targeting follows.
        int tag = Cocos2dxAdBannerViewHelper.createAdBannerView("/unit/rect", 3, "", 0);
        Cocos2dxAdBannerViewHelper.setFrame(tag, 0, 0, 150, 200);
        load(tag);
        PublisherAdView view = banner();
        PublisherAdRequest request = view.getLastRequest();
        assertNull(request.getCustomTargeting().getString("amznslots"));
        assertEquals("143913", request.getCustomEventExtrasBundle(DfpFiveCustomEventAdapter.class).getString("five_banner_slot_id"));
        // 300x250 in 150x200: scale 0.5, and the top edge is moved back up to the frame's y.
        assertEquals(0.5f, view.getScaleX(), 0f);
        // 0.5 is 150/300, which fits the width. Scaling a 250 px tall view about its centre moves
        // its top down by 125 - 62.5 = 62.5 px, so translationY -62.5 brings it back to y 0.
        assertEquals(-62.5f, view.getTranslationY(), 0f);
        assertEquals(list("didSetupAd(" + tag + ")", "criteo(/unit/rect, 300x250)", "didReceiveAd(" + tag + ")"), NativeCalls.all());

        NativeCalls.clear();
        // A hidden banner still asks Criteo for a bid when loaded, but no didReceiveAd is logged
        // for it.
        Cocos2dxAdBannerViewHelper.hide(tag);
        load(tag);
        // Size code 2, never given a frame; its load logs only didReceiveAd, with no didSetupAd or
        // Criteo entry.
        int large = Cocos2dxAdBannerViewHelper.createAdBannerView("/unit/large", 2, "", 0);
        load(large);
        assertEquals("445013", banner().getLastRequest().getCustomEventExtrasBundle(DfpFiveCustomEventAdapter.class).getString("five_banner_slot_id"));
        assertEquals(list("criteo(/unit/rect, 300x250)", "didReceiveAd(" + large + ")"), NativeCalls.all());
    }

    // Receives the adapter's callbacks and logs each one to NativeCalls in call order. It also
    // keeps the last loaded view so a test can click it.
    private static class MediationHost implements CustomEventBannerListener {
        View loaded;

        @Override
        public void onAdLoaded(View view) {
            loaded = view;
            NativeCalls.record("onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            NativeCalls.record("onAdFailedToLoad", errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            NativeCalls.record("onAdLeftApplication");
        }
    }

    // Builds the server-parameter bundle handed to the adapter, under the same key the banner
    // requests use for their Five extras.
    private static Bundle fiveExtras(String slotId) {
        Bundle extras = new Bundle();
        extras.putString("five_banner_slot_id", slotId);
        return extras;
    }

    @Test
    public void fiveCustomEventLoadsItsLayoutAndReportsClicks() {
        MediationHost host = new MediationHost();
        DfpFiveCustomEventAdapter adapter = new DfpFiveCustomEventAdapter();
        // 31603 is the slot id the banner test expects for size code 1. The load completes during
        // this call, so the host already holds the layout.
        adapter.requestBannerAd(layout.getContext(), host, null, AdSize.BANNER, null, fiveExtras("31603"));
        assertTrue(host.loaded instanceof FiveAdCustomLayout);
        // A click on the loaded layout is expected to reach the host as onAdLeftApplication.
        host.loaded.performClick();
        // With this slot id the adapter reports AdMob's invalid-request code instead of loading.
        adapter.requestBannerAd(layout.getContext(), host, null, AdSize.BANNER, null, fiveExtras(""));
        assertEquals(list("onAdLoaded()", "onAdLeftApplication()", "onAdFailedToLoad(" + AdRequest.ERROR_CODE_INVALID_REQUEST + ")"), NativeCalls.all());
    }

    @Test
    @Config(shadows = FiveFailing.class)
    public void eachFiveErrorReachesMediationAsItsAdMobCode() {
        DfpFiveCustomEventAdapter adapter = new DfpFiveCustomEventAdapter();
        StringBuilder codes = new StringBuilder();
        // values() runs in the enum's declaration order, so the expected string below depends on
        // that order. Each pass clears the log so that only this error's callback is appended.
        for (FiveAdListener.ErrorCode error : FiveAdListener.ErrorCode.values()) {
            NativeCalls.clear();
            FiveFailing.error = error;
            adapter.requestBannerAd(layout.getContext(), new MediationHost(), null, AdSize.BANNER, null, fiveExtras("31603"));
            codes.append(error).append('=').append(NativeCalls.all()).append(' ');
        }
        // The numbers are AdRequest error codes: 1 is invalid request, 2 is network error and 3 is
        // no fill. Every Five error maps to one of them and reaches the host exactly once.
        assertEquals("NETWORK_ERROR=[onAdFailedToLoad(2)] NO_CACHED_AD=[onAdFailedToLoad(3)] NO_FILL=[onAdFailedToLoad(3)] "
                + "BAD_APP_ID=[onAdFailedToLoad(1)] BAD_SLOT_ID=[onAdFailedToLoad(1)] INVALID_STATE=[onAdFailedToLoad(1)] "
                + "UNSUPPORTED_OS_VERSION=[onAdFailedToLoad(3)] SUPPRESSED=[onAdFailedToLoad(3)] ", codes.toString());
    }
}
