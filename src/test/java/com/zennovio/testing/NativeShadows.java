/*
 * Replaces each native method of the app's Java classes with a Robolectric shadow method of the
 * same name and parameters, so tests run without the native library. A shadow takes effect only
 * when a test lists its class in @Config shadows. Most shadows record their call in NativeCalls
 * under the bare method name, so same-named methods in different classes, such as didChange or
 * didReceiveAd, can be told apart only by their arguments. PhotoReader also answers from static
 * fields that tests set.
 */
package com.zennovio.testing;

import com.zennovio.totsukitoka.AlarmInitService;
import com.zennovio.totsukitoka.LocalNotificationInetService;
import com.zennovio.totsukitoka.LocalNotificationJobService;
import com.zennovio.totsukitoka.TotsukitokaJobService;
import com.zennovio.uilib.Cocos2dxAPSAdBannerViewHelper;
import com.zennovio.uilib.Cocos2dxAdBannerViewHelper;
import com.zennovio.uilib.Cocos2dxAdNativeTemplateLoaderHelper;
import com.zennovio.uilib.Cocos2dxAdNativeTemplateWithMovieViewHelper;
import com.zennovio.uilib.Cocos2dxDatePickerHelper;
import com.zennovio.uilib.Cocos2dxImagePickerHelper;
import com.zennovio.uilib.Cocos2dxPdfViewHelper;
import com.zennovio.uilib.Cocos2dxPhotoReaderHelper;
import com.zennovio.uilib.Cocos2dxPhotoWriterHelper;
import com.zennovio.uilib.Cocos2dxS3TransferManagerHelper;
import com.zennovio.uilib.Cocos2dxTimePickerHelper;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;
import org.robolectric.shadows.ShadowService;

/**
 * Robolectric shadows of the native methods, which the C++ half implements: each records its call
 * in NativeCalls and answers what the test set there.
 */
public final class NativeShadows {
    private NativeShadows() {
    }

    /**
     * isInAndroidSdk = false tells Robolectric that the shadowed class is app code and not part of
     * the Android SDK.
     */
    @Implements(value = Cocos2dxDatePickerHelper.class, isInAndroidSdk = false)
    public static class DatePicker {
        @Implementation
        protected static void didChange(int viewTag, int year, int month, int day) {
            // Recorded as didChange(tag, year, month, day). The four arguments are the only way to
            // tell it from the time picker's three.
            NativeCalls.record("didChange", viewTag, year, month, day);
        }
    }

    @Implements(value = Cocos2dxTimePickerHelper.class, isInAndroidSdk = false)
    public static class TimePicker {
        @Implementation
        protected static void didChange(int index, int hour, int minute) {
            NativeCalls.record("didChange", index, hour, minute);
        }
    }

    @Implements(value = Cocos2dxImagePickerHelper.class, isInAndroidSdk = false)
    public static class ImagePicker {
        @Implementation
        protected static void choose(int index, String uri) {
            // Records the uri string exactly as the helper passed it.
            NativeCalls.record("choose", index, uri);
        }
    }

    /**
     * Extends ShadowIntentService so the IntentService shadow still covers this service's
     * inherited behaviour alongside the replaced static methods.
     */
    @Implements(value = AlarmInitService.class, isInAndroidSdk = false)
    public static class AlarmInit extends ShadowIntentService {
        /** Skips System.loadLibrary("cocos2dcpp"): the C++ half is these shadows. */
        @Implementation
        protected static void __staticInitializer__() {
        }

        /**
         * Recorded with no arguments, as requestInitLocalNotification().
         */
        @Implementation
        public static void requestInitLocalNotification() {
            NativeCalls.record("requestInitLocalNotification");
        }
    }

    @Implements(value = LocalNotificationJobService.class, isInAndroidSdk = false)
    public static class LocalNotificationJob extends ShadowService {
        @Implementation
        public static void callReceiveLocalNotification(String message, int flag, String journalPath) {
            // Whatever the parameter names say, NotificationsTest reads the first argument as a
            // type such as loc and the third as a JSON payload.
            NativeCalls.record("callReceiveLocalNotification", message, flag, journalPath);
        }
    }

    @Implements(value = LocalNotificationInetService.class, isInAndroidSdk = false)
    public static class LocalNotificationInet extends ShadowIntentService {
        /**
         * Uses the same record name as LocalNotificationJob, so the call string does not show
         * which of the two services made the call.
         */
        @Implementation
        public static void callReceiveLocalNotification(String type, int flag, String json) {
            NativeCalls.record("callReceiveLocalNotification", type, flag, json);
        }
    }

    @Implements(value = TotsukitokaJobService.class, isInAndroidSdk = false)
    public static class Push extends ShadowService {
        @Implementation
        public static void callRemoteNotificationDeviceToken(String token) {
            // Records only the token, as callRemoteNotificationDeviceToken(token).
            NativeCalls.record("callRemoteNotificationDeviceToken", token);
        }

        @Implementation
        public static void callReceiveNotification(String message, int flag, String journalPath) {
            NativeCalls.record("callReceiveNotification", message, flag, journalPath);
        }
    }

    @Implements(value = Cocos2dxPdfViewHelper.class, isInAndroidSdk = false)
    public static class PdfView {
        @Implementation
        protected static void loadComplete(int index, int pages) {
            NativeCalls.record("loadComplete", index, pages);
        }
    }

    @Implements(value = Cocos2dxS3TransferManagerHelper.class, isInAndroidSdk = false)
    public static class S3Transfer {
        @Implementation
        protected static void didProgress(int index, int progress) {
            NativeCalls.record("didProgress", index, progress);
        }

        @Implementation
        protected static void didComplete(int index, String filePath) {
            NativeCalls.record("didComplete", index, filePath);
        }

        @Implementation
        protected static void didFailure(int index) {
            NativeCalls.record("didFailure", index);
        }
    }

    /**
     * answer and read are static and nothing here resets them, so a test that changes them must
     * restore them before other tests run.
     */
    @Implements(value = Cocos2dxPhotoReaderHelper.class, isInAndroidSdk = false)
    public static class PhotoReader {
        /** What native callback answers: false stops a scan. */
        public static boolean answer = true;
        /** Photo ids that native isReadCallback reports as read. */
        public static final Set<String> read = new HashSet<>();

        @Implementation
        protected static boolean callback(int index, byte[] bytes, int width, String groupId, float contentWidth,
                float contentHeight, String modificationDate, String location) {
            NativeCalls.record("callback", index, bytes, width, groupId, contentWidth, contentHeight, modificationDate, location);
            // answer is read at each call, so a change to it applies from the next call on.
            return answer;
        }

        @Implementation
        protected static boolean isReadCallback(int index, String groupId) {
            // Not recorded in NativeCalls; a test sees it only through its answer, which is
            // whether groupId is in read.
            return read.contains(groupId);
        }

        @Implementation
        protected static void trimCallback(int index, byte[] png, int width, float contentWidth, float contentHeight) {
            // The png array goes to NativeCalls.bytes() and shows as bytes in the call string.
            NativeCalls.record("trimCallback", index, png, width, contentWidth, contentHeight);
        }

        @Implementation
        protected static void trimErrorCallback(int index) {
            NativeCalls.record("trimErrorCallback", index);
        }

        @Implementation
        protected static void errorCallback(int index) {
            NativeCalls.record("errorCallback", index);
        }
    }

    @Implements(value = Cocos2dxPhotoWriterHelper.class, isInAndroidSdk = false)
    public static class PhotoWriter {
        @Implementation
        protected static void authErrorCallback(int tag) {
            NativeCalls.record("authErrorCallback", tag);
        }

        @Implementation
        protected static void authGrantedCallback(int tag) {
            NativeCalls.record("authGrantedCallback", tag);
        }

        @Implementation
        protected static void callback(int tag, String path, String uri, float width, float height) {
            // Shares the name callback with PhotoReader's method; its five arguments (tag, path,
            // uri, width, height) tell the two apart.
            NativeCalls.record("callback", tag, path, uri, width, height);
        }

        @Implementation
        protected static void errorCallback(int tag) {
            NativeCalls.record("errorCallback", tag);
        }
    }

    @Implements(value = Cocos2dxAPSAdBannerViewHelper.class, isInAndroidSdk = false)
    public static class APSBanner {
        @Implementation
        protected static void didFailToReceiveAdWithError(int index) {
            NativeCalls.record("didFailToReceiveAdWithError", index);
        }

        @Implementation
        protected static void didReceiveAd(int index) {
            NativeCalls.record("didReceiveAd", index);
        }

        @Implementation
        protected static void didSetupAd(int index) {
            NativeCalls.record("didSetupAd", index);
        }
    }

    @Implements(value = Cocos2dxAdBannerViewHelper.class, isInAndroidSdk = false)
    public static class Banner {
        @Implementation
        protected static void didFailToReceiveAdWithError(int index) {
            // Reached through Cocos2dxAdBannerViewHelper._didFailToReceiveAdWithError, which calls
            // it only for a registered index.
            NativeCalls.record("didFailToReceiveAdWithError", index);
        }

        @Implementation
        protected static void didReceiveAd(int index) {
            NativeCalls.record("didReceiveAd", index);
        }

        @Implementation
        protected static void didSetupAd(int index) {
            // Reached from setFrame the first time a banner gets a frame.
            NativeCalls.record("didSetupAd", index);
        }
    }

    @Implements(value = Cocos2dxAdNativeTemplateLoaderHelper.class, isInAndroidSdk = false)
    public static class TemplateLoader {
        @Implementation
        protected static void didReceiveAd(int index, int no, String headLine, String body, String appName, String bannerText,
                String actionText, byte[] buff, int length, float width, float height) {
            // buff is kept in NativeCalls.bytes(); length is recorded as passed and not checked
            // against the array.
            NativeCalls.record("didReceiveAd", index, no, headLine, body, appName, bannerText, actionText, buff, length, width, height);
        }

        @Implementation
        protected static void didListReceiveAd(int index, int no, String headLine, String decorative, String titleName, String body,
                String appName, String campaignName, String adMarkType, int order, byte[] buff, int length, float width, float height) {
            // Fourteen arguments, in the native method's order, with buff again kept apart.
            NativeCalls.record("didListReceiveAd", index, no, headLine, decorative, titleName, body, appName, campaignName, adMarkType,
                    order, buff, length, width, height);
        }

        @Implementation
        protected static void didFailToReceiveAdWithError(int index) {
            NativeCalls.record("didFailToReceiveAdWithError", index);
        }

        @Implementation
        protected static void didHookEvent(int index, int eventNo, String param) {
            NativeCalls.record("didHookEvent", index, eventNo, param);
        }
    }

    @Implements(value = Cocos2dxAdNativeTemplateWithMovieViewHelper.class, isInAndroidSdk = false)
    public static class TemplateWithMovie {
        @Implementation
        protected static void didFailToReceiveAdWithError(int tag) {
            NativeCalls.record("didFailToReceiveAdWithError", tag);
        }

        @Implementation
        protected static void didHookEvent(int tag, int no, String event) {
            NativeCalls.record("didHookEvent", tag, no, event);
        }

        @Implementation
        protected static void didReceiveAd(int tag, int layout, String headline, String body, String price, String adMark,
                String urlScheme, byte[] bytes, int length, float width, float height) {
            // This didReceiveAd takes a layout number where TemplateLoader's takes no. Both record
            // eleven arguments, so their strings differ only in values.
            NativeCalls.record("didReceiveAd", tag, layout, headline, body, price, adMark, urlScheme, bytes, length, width, height);
        }
    }
}
