/*
 * Serves native custom template ads through the shadowed loader, keyed by template id. It checks
 * how the loader and movie-view helpers turn each ad into per-slot native callbacks, clicks and
 * impressions. Every text and image comes from serve, so each record can be predicted: texts in a
 * fixed order, then the image as JPEG bytes with its 40x30 size, or a blank record when a slot is
 * empty. A click either opens the ad's URL in a VIEW intent or reports a hook event. The movie
 * helper also nests the ad's video in containers on the frame view and must take them down on
 * reload, removal and activity destroy.
 */
package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Native graphics mode makes the served bitmaps encode to real image bytes, which isJpeg inspects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {NativeShadows.TemplateLoader.class, NativeShadows.TemplateWithMovie.class})
public class NativeTemplateAdsTest {
    // Kept so a test can take the activity through pause, stop and destroy.
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private ViewGroup layout;

    @Before
    public void start() {
        NativeCalls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Puts up an ad for the template; texts come as name, value pairs, and every MainImage* is 40x30. */
    private NativeCustomTemplateAd serve(String templateId, boolean video, String... texts) {
        Map<String, CharSequence> textMap = new HashMap<>();
        Map<String, Drawable> images = new HashMap<>();
        // Texts are read as name, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < texts.length; i += 2) {
            textMap.put(texts[i], texts[i + 1]);
        }
        // Every image name gets a bitmap, so when a slot's record comes out blank, its texts are
        // the cause, not a missing image.
        for (String name : new String[] {"MainImage", "MainImage1", "MainImage2", "MainImage3", "MainImage4", "MainImage5",
                "MainImage6", "MainImage7", "MainImage8", "MainImage9", "MainImage10"}) {
            images.put(name, new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        }
        NativeCustomTemplateAd ad = new NativeCustomTemplateAd(textMap, images, video);
        // Registers the ad under this template id; a loader created for an id that was never
        // served gets no ad.
        NativeCustomTemplateAd.serve(templateId, ad);
        return ad;
    }

    private static void load(int tag) {
        Cocos2dxAdNativeTemplateLoaderHelper.load(tag, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1, 30, 400, 13, 57, 1, 0, 1);
    }

    private static boolean isJpeg(byte[] bytes) {
        // 0xFF 0xD8 opens every JPEG stream. Masking with 0xff is needed because Java bytes are
        // signed, and the array must hold at least two bytes.
        return (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    @Test
    public void imageTemplateReportsItsImageAndClicksOpenOrHook() {
        // HookEventNo 0 is the case where a click is expected to open the URL instead of reporting
        // a hook.
        NativeCustomTemplateAd ad = serve("11868890", false, "Provider", "Shop", "AdMark", "PR", "URL", "https://example.com/a",
                "HookEventNo", "0");
        int tag = Cocos2dxAdNativeTemplateLoaderHelper.createAdNativeTemplateLoader("11868890", "/unit/native");
        load(tag);
        List<String> calls = NativeCalls.all();
        // The record fields are, in order: the tag and slot 0; headline and body, blank because
        // none were served; provider and ad mark; a blank action; the literal bytes; a number the
        // pattern leaves open; and the 40x30 size.
        assertTrue(calls.get(0), calls.get(0).matches("didReceiveAd\\(" + tag + ", 0, , , Shop, PR, , bytes, \\d+, 40.0, 30.0\\)"));
        // The image reaches the native side as JPEG bytes, not as the ARGB bitmap that was served.
        assertTrue(isJpeg(NativeCalls.bytes().get(0)));

        // -1 clicks the ad as a whole; with hook 0 this starts an ACTION_VIEW activity on the URL
        // text.
        Cocos2dxAdNativeTemplateLoaderHelper.performClick(tag, -1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());

        // Each recordImpression call is forwarded to the ad as one impression.
        Cocos2dxAdNativeTemplateLoaderHelper.recordImpression(tag);
        assertEquals(1, ad.getImpressions());
    }

    @Test
    public void featureTemplateReportsFiveSlotsWithBlankOnes() {
        // Slots 2, 4 and 5 get only an empty headline, which is enough for each of them to come
        // out blank.
        serve("11745307", false, "HeadLine1", "One", "Body1", "b1", "Provider1", "p1", "AdMark1", "m1", "HeadLine2", "",
                "HeadLine3", "Three", "Body3", "b3", "Provider3", "p3", "AdMark3", "m3", "HeadLine4", "", "HeadLine5", "");
        int tag = Cocos2dxAdNativeTemplateLoaderHelper.createAdNativeTemplateLoader("11745307", "/unit/native");
        load(tag);
        List<String> calls = NativeCalls.all();
        // One record per slot, five in all, whether or not a slot is filled.
        assertEquals(5, calls.size());
        assertTrue(calls.get(0), calls.get(0).matches("didReceiveAd\\(" + tag + ", 0, One, b1, p1, m1, , bytes, \\d+, 40.0, 30.0\\)"));
        // A blank record keeps its slot index but has empty texts, null bytes and zero size.
        assertEquals("didReceiveAd(" + tag + ", 1, , , , , , null, 0, 0.0, 0.0)", calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("didReceiveAd(" + tag + ", 2, Three, b3, p3, m3, , bytes"));
    }

    @Test
    public void listTemplateReportsTenSlotsThenBlankEleventhAndHooksBySuffix() {
        // Ten slots of eight name, value pairs (16 strings each), plus two hook pairs, make 164
        // strings.
        String[] texts = new String[10 * 16 + 4];
        int n = 0;
        for (int i = 1; i <= 10; i++) {
            // Slot 4 gets an empty title while all its other texts are set.
            String[] slot = {"Title" + i, i == 4 ? "" : "T" + i, "HeadLine" + i, "H" + i, "Decorative" + i, "D" + i, "Body" + i, "B" + i,
                "Provider" + i, "P" + i, "AdMark" + i, "M" + i, "AdMarkType" + i, "K" + i, "Order" + i, String.valueOf(i * 10)};
            System.arraycopy(slot, 0, texts, n, slot.length);
            n += slot.length;
        }
        texts[n] = "HookEventNo3";
        texts[n + 1] = "7";
        texts[n + 2] = "URL3";
        texts[n + 3] = "article/3";
        serve("11847194", false, texts);
        int tag = Cocos2dxAdNativeTemplateLoaderHelper.createAdNativeTemplateLoader("11847194", "/unit/native");
        load(tag);
        List<String> calls = NativeCalls.all();
        assertEquals(11, calls.size());
        // List records carry headline, decorative, title, body, provider, ad mark, mark type and
        // order before the image; the order text "10" arrives as a number.
        assertTrue(calls.get(0), calls.get(0).matches("didListReceiveAd\\(" + tag + ", 0, H1, D1, T1, B1, P1, M1, K1, 10, bytes, \\d+, 40.0, 30.0\\)"));
        // An empty title alone blanks the whole slot, so index 3, which holds slot 4, has no texts
        // or image.
        assertEquals("didListReceiveAd(" + tag + ", 3, , , , , , , , 0, null, 0, 0.0, 0.0)", calls.get(3));
        // An eleventh record follows the ten slots even though no slot 11 texts exist.
        assertEquals("didListReceiveAd(" + tag + ", 10, , , , , , , , 0, null, 0, 0.0, 0.0)", calls.get(10));

        NativeCalls.clear();
        // Click numbers follow the text suffixes: 3 picks HookEventNo3 and URL3, even though
        // record index 3 holds slot 4.
        Cocos2dxAdNativeTemplateLoaderHelper.performClick(tag, 3);
        assertEquals(list("didHookEvent(" + tag + ", 7, article/3)"), NativeCalls.all());
    }

    @Test
    public void otherTemplateHooksClicksAndDropsResultsAfterRemoval() {
        NativeCustomTemplateAd ad = serve("99", false, "HeadLine", "Head", "Body", "Text", "Provider", "Shop", "AdMark", "PR",
                "HookEventNo", "12", "URL2", "coupon");
        int tag = Cocos2dxAdNativeTemplateLoaderHelper.createAdNativeTemplateLoader("99", "/unit/native");
        load(tag);
        // Click 2 reports the unsuffixed HookEventNo 12 together with the URL2 text.
        Cocos2dxAdNativeTemplateLoaderHelper.performClick(tag, 2);
        List<String> calls = NativeCalls.all();
        assertTrue(calls.get(0), calls.get(0).matches("didReceiveAd\\(" + tag + ", 0, Head, Text, Shop, PR, , bytes, \\d+, 40.0, 30.0\\)"));
        assertEquals("didHookEvent(" + tag + ", 12, coupon)", calls.get(1));

        Cocos2dxAdNativeTemplateLoaderHelper.removeAdNativeTemplateLoader(tag);
        // A click made on the ad after removal must not reach the native side, so the log stays at
        // two entries.
        ad.performClick("URL2");
        assertEquals(2, NativeCalls.all().size());

        // No ad was served for this template id, so the load reports a failure.
        int unfilled = Cocos2dxAdNativeTemplateLoaderHelper.createAdNativeTemplateLoader("nothing-served", "/unit/native");
        load(unfilled);
        assertEquals("didFailToReceiveAdWithError(" + unfilled + ")", NativeCalls.all().get(2));
    }

    @Test
    public void templateWithMovieShowsItsVideoUnderTheMask() {
        NativeCustomTemplateAd ad = serve("movie", true, "HeadLine", "Head", "Body", "Text", "Provider", "Shop", "AdMark", "PR",
                "Action", "Go", "HookEventNo", "4", "URL", "clip");
        // The first argument, 100, is taken off the frame view's height for the inner container
        // and off the frame's y for the video's top margin.
        int tag = Cocos2dxAdNativeTemplateWithMovieViewHelper.createAdNativeTemplateWithMovieView(100, "movie", "/unit/movie");
        Cocos2dxAdNativeTemplateWithMovieViewHelper.setFrame(tag, 10, 300, 200, 150);
        loadMovie(tag);

        // The Action text "Go" fills the fifth field, which stays blank for ads without it.
        assertTrue(NativeCalls.all().get(0), NativeCalls.all().get(0).matches("didReceiveAd\\(" + tag + ", 0, Head, Text, Shop, PR, Go, bytes, \\d+, 40.0, 30.0\\)"));
        View media = ad.getVideoMediaView();
        LinearLayout inner = (LinearLayout) media.getParent();
        LinearLayout outer = (LinearLayout) inner.getParent();
        assertSame(layout, outer.getParent());
        // Inner height is the frame view's height less the 100 given at creation.
        assertEquals(layout.getHeight() - 100, inner.getLayoutParams().height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) media.getLayoutParams();
        // 300 - 100: the top margin is the frame's y shifted up by the creation value, while left
        // margin and width come straight from the frame.
        assertEquals(200, params.topMargin);
        assertEquals(10, params.leftMargin);
        assertEquals(200, params.width);

        Cocos2dxAdNativeTemplateWithMovieViewHelper.hide(tag);
        assertEquals(View.GONE, media.getVisibility());
        Cocos2dxAdNativeTemplateWithMovieViewHelper.show(tag);
        assertEquals(View.VISIBLE, media.getVisibility());
        // A whole-ad click reports hook number 4 together with the URL text "clip".
        Cocos2dxAdNativeTemplateWithMovieViewHelper.performClick(tag, -1);
        assertEquals("didHookEvent(" + tag + ", 4, clip)", NativeCalls.all().get(1));

        // Removal detaches the outer container from the frame view.
        Cocos2dxAdNativeTemplateWithMovieViewHelper.removeAdNativeTemplateWithMovieView(tag);
        assertNull(outer.getParent());
    }

    /** The containers that hold the ad's video on the frame layout. */
    private static View videoStack(NativeCustomTemplateAd ad) {
        // Walks from the video view up through the inner container to the outer one, which is the
        // view the helper adds to the frame.
        return (View) ad.getVideoMediaView().getParent().getParent();
    }

    private static void loadMovie(int tag) {
        Cocos2dxAdNativeTemplateWithMovieViewHelper.load(tag, 12, "ja", 2, 100, 3, 14, 2, 1, 0, 1, 30, 400, 13, 57, 1, 0, 1);
    }

    @Test
    public void templateWithMovieReplacesItsVideoOnReloadAndTakesItDownOnDestroy() {
        // A second view on the same template is created and removed first. The final count of
        // three shows it never reports the loads made for tag.
        int removed = Cocos2dxAdNativeTemplateWithMovieViewHelper.createAdNativeTemplateWithMovieView(100, "reload", "/unit/movie");
        int tag = Cocos2dxAdNativeTemplateWithMovieViewHelper.createAdNativeTemplateWithMovieView(100, "reload", "/unit/movie");
        Cocos2dxAdNativeTemplateWithMovieViewHelper.removeAdNativeTemplateWithMovieView(removed);
        String[] texts = {"HeadLine", "Head", "Body", "Text", "Provider", "Shop", "AdMark", "PR"};

        NativeCustomTemplateAd ad = serve("reload", true, texts);
        loadMovie(tag);
        View first = videoStack(ad);
        // Reloading with a non-video ad has to detach the previous video stack.
        serve("reload", false, texts);
        loadMovie(tag);
        assertNull(first.getParent());
        ad = serve("reload", true, texts);
        loadMovie(tag);
        // The third load builds a new stack from the newly served video ad and attaches it to the
        // frame view.
        View last = videoStack(ad);
        assertSame(layout, last.getParent());
        // One record per load of tag.
        assertEquals(3, NativeCalls.all().size());

        // Destroying the activity takes the last stack down even though the view was never
        // removed.
        controller.pause().stop().destroy();
        assertNull(last.getParent());
    }

    @Test
    public void imageOnlyTemplateWithMovieAdReportsWithoutVideo() {
        NativeCustomTemplateAd ad = serve("still", false, "HeadLine", "Head", "Body", "Text", "Provider", "Shop", "AdMark", "PR");
        // Children are counted before creation, so the check covers creation and load together.
        int children = layout.getChildCount();
        int tag = Cocos2dxAdNativeTemplateWithMovieViewHelper.createAdNativeTemplateWithMovieView(100, "still", "/unit/movie");
        loadMovie(tag);
        assertTrue(NativeCalls.all().get(0), NativeCalls.all().get(0).startsWith("didReceiveAd(" + tag + ", 0, Head, Text, Shop, PR, , bytes"));
        // A non-video ad has no video view, and no containers are added to the frame view.
        assertNull(ad.getVideoMediaView());
        assertEquals(children, layout.getChildCount());
    }
}
