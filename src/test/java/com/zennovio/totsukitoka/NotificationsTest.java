/*
 * Drives the app's notification paths end to end under Robolectric: the boot broadcast, scheduled
 * local notifications, the older intent-service path and push messages. Native entry points are
 * replaced by the shadows listed in @Config, so each test checks two outputs: the calls recorded
 * in NativeCalls and the notifications in the shadow NotificationManager. Whether an activity is
 * resumed decides between the two, so tests start, pause or stop AppActivity first. Services the
 * app starts are not run by themselves; the tests build them from the started intent and wait for
 * them.
 */
package com.zennovio.totsukitoka;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeShadows.AlarmInit.class, NativeShadows.LocalNotificationJob.class,
        NativeShadows.LocalNotificationInet.class, NativeShadows.Push.class})
public class NotificationsTest {
    private TotsukitokaApplication app;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        // NativeCalls is static and shared across tests, so it is cleared before each one.
        NativeCalls.clear();
        app = (TotsukitokaApplication) RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static ActivityController<AppActivity> runActivity() {
        // setup() runs create, start and resume, so afterwards the activity counts as resumed.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** The host runs the service that the app started, and waits for it to stop itself. */
    private <T extends android.app.Service> T runStartedService(Class<T> type) {
        // Takes the intent off the started-services queue, so a second call sees the next one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Start flags 0 and start id 1; the test then waits until the service calls stopSelf.
        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        NativeCalls.await(() -> shadowOf(controller.get()).isStoppedBySelf());
        return controller.get();
    }

    private Intent localNotification(String message) {
        Intent intent = new Intent(app, LocalNotificationReceiver.class);
        // The flag 3 set here is the number the tests later expect as the notification id and as
        // notificationFlag.
        intent.putExtra("flag", 3);
        intent.putExtra("no", 12);
        intent.putExtra("id", 40);
        intent.putExtra("date", "2026-12-15");
        intent.putExtra("notifyDate", "2026-12-16");
        intent.putExtra("message", message);
        return intent;
    }

    @Test
    public void bootBroadcastReinitialisesLocalNotifications() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver, which starts the service; peek leaves that intent queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.getAction());

        // Built by hand from the queued intent, since the started service is not run by itself.
        Robolectric.buildService(AlarmInitService.class, started).create().startCommand(0, 1);
        NativeCalls.await(() -> !NativeCalls.all().isEmpty());
        assertEquals(list("requestInitLocalNotification()"), NativeCalls.all());
    }

    @Test
    public void localNotificationInBackgroundPostsNotificationThatOpensTheApp() throws Exception {
        // Resumed, then paused and stopped, so no activity is resumed and the notification must be
        // posted instead of sent to native code.
        runActivity().pause().stop();
        app.sendBroadcast(localNotification("Day 100"));
        shadowOf(Looper.getMainLooper()).idle();
        // The job tag ends in 312, the same string the notification is tagged with below.
        assertEquals("totsukitoka-localnotification-tag-312", shadowOf(app).peekNextStartedService().getStringExtra(FirebaseJobDispatcher.EXTRA_TAG));

        runStartedService(LocalNotificationJobService.class);

        // In the background, native code hears nothing.
        assertEquals(list(), NativeCalls.all());
        Notification notification = notifications.getNotification("312", 3);
        assertEquals("Totsukitoka", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Day 100", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertEquals("notification_channel_default", notification.getChannelId());
        // The content intent reopens AppActivity with the flag and a JSON exData holding no and
        // message.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("notificationFlag", 0));
        JSONObject exData = new JSONObject(open.getStringExtra("exData"));
        assertEquals("12", exData.getString("no"));
        assertEquals("Day 100", exData.getString("message"));
    }

    @Test
    public void localNotificationInForegroundGoesToNativeOnly() {
        // The activity is left resumed, so the message goes to native code with type loc and a
        // JSON payload, and nothing is posted.
        runActivity();
        app.sendBroadcast(localNotification("Day 100"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(LocalNotificationJobService.class);

        assertEquals(1, NativeCalls.all().size());
        assertTrue(NativeCalls.all().get(0).startsWith("callReceiveLocalNotification(loc, 3, {"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void localNotificationWithEmptyMessageOrNoActivityRules() {
        // Gives the engine helper a null activity, and no AppActivity is started in this test.
        Cocos2dxHelper.init(null);
        app.sendBroadcast(localNotification(""));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(LocalNotificationJobService.class);
        // An empty message posts nothing.
        assertEquals(0, notifications.size());

        app.sendBroadcast(localNotification("Day 101"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(LocalNotificationJobService.class);
        assertEquals(1, notifications.size());
        // getNotification(3) looks for id 3 with no tag, so null shows that the one notification
        // was posted under a tag.
        assertNull(notifications.getNotification(3));
    }

    @Test
    public void olderLocalNotificationPathCallsNativeAndPosts() {
        Intent intent = new Intent(app, LocalNotificationInetService.class);
        intent.putExtra("flag", 5);
        intent.putExtra("id", 9);
        intent.putExtra("date", "2026-12-15");
        intent.putExtra("message", "Checkup");
        // On this path the intent service is started directly, with no receiver or job in front of
        // it.
        Robolectric.buildService(LocalNotificationInetService.class, intent).create().startCommand(0, 1);
        NativeCalls.await(() -> notifications.size() > 0);

        // The test expects the JSON fields in the order the extras were put: flag, id, date,
        // message.
        assertEquals(list("callReceiveLocalNotification(loc, 5, {\"flag\":5,\"id\":9,\"date\":\"2026-12-15\",\"message\":\"Checkup\"})"), NativeCalls.all());
        assertEquals("Checkup", notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Play services delivers a push as an ordered c2dm broadcast. FCM's receiver binds the service
     * that the manifest gives MESSAGING_EVENT; the host creates it and hands over its binder.
     */
    private void deliverPush() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Fails early if the manifest stops routing MESSAGING_EVENT to TotsukitokaJobService.
        assertEquals(TotsukitokaJobService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        TotsukitokaJobService service = Robolectric.buildService(TotsukitokaJobService.class, event).create().get();
        // Any bindService to that component now gets this service's binder, so FCM's receiver
        // reaches the service the test built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TotsukitokaJobService.class), service.onBind(event));
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("locKey", "app_name").putExtra("notificationFlag", "7").putExtra("exData", "{\"page\":2}");
        // Ordered, as Play services sends it, so receivers run one after another and can pass a
        // result along.
        app.sendOrderedBroadcast(intent, null);
    }

    @Test
    public void pushMessageGoesToNativeInForegroundAndToNotificationInBackground() {
        ActivityController<AppActivity> activity = runActivity();
        deliverPush();
        // With the activity resumed, the push goes to native code only.
        NativeCalls.await(() -> !NativeCalls.all().isEmpty());
        assertEquals(list("callReceiveNotification(app_name, 7, {\"page\":2})"), NativeCalls.all());
        assertEquals(0, notifications.size());

        // Pausing leaves no activity resumed, so the second push is posted as a notification and
        // the native record stays at one call.
        activity.pause();
        deliverPush();
        NativeCalls.await(() -> notifications.size() > 0);
        // Looked up by the service's fixed NOTIFICATION_ID with no tag.
        Notification notification = notifications.getNotification(TotsukitokaJobService.NOTIFICATION_ID);
        assertEquals("Totsukitoka", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, NativeCalls.all().size());

        // A separate service instance checks the token path apart from message delivery; its call
        // is the second one recorded.
        Robolectric.buildService(TotsukitokaJobService.class).create().get().onNewToken("token-1");
        assertEquals("callRemoteNotificationDeviceToken(token-1)", NativeCalls.all().get(1));
    }

    @Test
    public void gcmBroadcastSchedulesPushJobWithItsExtras() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("locKey", "app_name");
        // Unlike deliverPush, no service binder is registered here, so the test observes only what
        // GcmBroadcastReceiver schedules.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();

        // FCM's receiver answers after it, so GcmBroadcastReceiver's own answer is read off its result.
        BroadcastReceiver gcm = shadowOf(app).getRegisteredReceivers().stream().map(ShadowApplication.Wrapper::getBroadcastReceiver)
                .filter(receiver -> receiver instanceof GcmBroadcastReceiver).findFirst().get();
        assertEquals(Activity.RESULT_OK, shadowOf(gcm).getOriginalPendingResult().getResultCode());
        // The intent started for the job: the service class, the fixed tag with no suffix, and the
        // broadcast's extras copied over.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TotsukitokaJobService.class.getName(), started.getComponent().getClassName());
        assertEquals("totsukitoka-notification-tag", started.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG));
        assertEquals("app_name", started.getStringExtra("locKey"));
    }
}
