/*
 * Starts the app with the real analytics library wired up as on a device, then drives
 * Cocos2dxFirebaseAnalyticsHelper by tag and reads back what the library itself recorded. A
 * measurement listener catches the logged events and flattens each into a string with sorted
 * parameters. Once every expected event has arrived, the screen name and user properties are read
 * back through AppMeasurement. The checks also show that calls on an unknown or removed tag never
 * reach the library.
 */
package com.zennovio.uilib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.AppMeasurementService;
import com.zennovio.testing.NativeCalls;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the real firebase-analytics library and observes what it received through its public API. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {

    /**
     * The host's part of an app start on a device: the manifest's normal permissions are granted,
     * the manifest's FirebaseInitProvider is created before the launcher activity, and the
     * measurement service binds when the library asks.
     */
    private static Application startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // Looks the provider up by its manifest authority, so the class that runs is whatever the
        // manifest declares.
        ProviderInfo init = app.getPackageManager().resolveContentProvider("com.zennovio.totsukitoka.firebaseinitprovider", 0);
        // Runs the provider's create step with the resolved info before the activity is set up, in
        // the order a device uses.
        Robolectric.buildContentProvider(Class.forName(init.name).asSubclass(ContentProvider.class)).create(init);
        Robolectric.buildActivity(AppActivity.class).setup();
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class).create().get();
        // Any bindService to AppMeasurementService now receives that service's own binder, which
        // getUserProperties later needs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class), service.onBind(new Intent("com.google.android.gms.measurement.START")));
        return app;
    }

    @Test
    public void eventsScreenAndUserReachTheLibraryAndUnknownTagsNothing() throws Exception {
        AppMeasurement measurement = AppMeasurement.getInstance(startApp());
        // The listener adds to this list while await polls it, so the list must tolerate access
        // from more than one thread.
        List<String> events = new CopyOnWriteArrayList<>();
        measurement.registerOnMeasurementEventListener((origin, name, params, timestamp) -> {
            // Only events whose origin is "app" are kept; any other origin the library reports is
            // ignored.
            if ("app".equals(origin)) {
                StringBuilder sb = new StringBuilder(name);
                // Sorting the keys keeps the string stable, and keys starting with "_" are
                // skipped. For example, share with item_id and content_type becomes "share
                // content_type=photo item_id=item8".
                for (String key : new TreeSet<>(params.keySet())) {
                    sb.append(key.startsWith("_") ? "" : " " + key + "=" + params.get(key));
                }
                events.add(sb.toString());
            }
        });
        int tag = Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics();
        // A second tag that stays live. other + 5 then works as a tag that was never created,
        // since only two exist.
        int other = Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics();

        Cocos2dxFirebaseAnalyticsHelper.logEventLogin(tag);
        Cocos2dxFirebaseAnalyticsHelper.logEventSelectContent(tag, "item7", "article");
        Cocos2dxFirebaseAnalyticsHelper.logEventShare(tag, "item8", "photo");
        Cocos2dxFirebaseAnalyticsHelper.logEventSignUp(tag, "mail");
        Cocos2dxFirebaseAnalyticsHelper.logEventTutorialBegin(tag);
        Cocos2dxFirebaseAnalyticsHelper.logEventTutorialComplete(tag);
        Cocos2dxFirebaseAnalyticsHelper.setScreenName(tag, "top");
        Cocos2dxFirebaseAnalyticsHelper.setUserId(tag, "u1");
        Cocos2dxFirebaseAnalyticsHelper.setUserProperty(tag, "gender", "2");
        // Neither an unknown nor a removed tag reaches the library; the last event marks the end.
        Cocos2dxFirebaseAnalyticsHelper.logEventSignUp(other + 5, "unknown");
        Cocos2dxFirebaseAnalyticsHelper.removeFirebaseAnalytics(tag);
        Cocos2dxFirebaseAnalyticsHelper.logEventSignUp(tag, "removed");
        Cocos2dxFirebaseAnalyticsHelper.logEventSignUp(other, "last");
        // Seven is the six events from tag plus "last". Because "last" is logged after the
        // unknown-tag and removed-tag calls, those would already be in the list if they had been
        // sent.
        NativeCalls.await(() -> events.size() == 7);

        assertEquals(NativeCalls.list(
                "login",
                "select_content content_type=article item_id=item7",
                "share content_type=photo item_id=item8",
                "sign_up method=mail",
                "tutorial_begin",
                "tutorial_complete",
                "sign_up method=last"), events);
        // The name given to setScreenName is read back as the library's current screen name.
        assertEquals("top", measurement.getCurrentScreenName());
        // The library reads user properties back from its bound measurement service; the user id
        // is its internal user property "_id".
        Map<String, Object> properties = measurement.getUserProperties(true);
        assertEquals("u1", properties.get("_id"));
        assertEquals("2", properties.get("gender"));
    }
}
