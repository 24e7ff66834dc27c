/*
 * Robolectric tests of how AppActivity starts up alongside the Cocos2d-x helper classes. The first
 * test sets the activity up through resume and checks that it is the engine's registered activity
 * and context. It then reaches every helper with a tag that was never created, and checks that
 * stopping the activity clears the application's foreground flag. The second test puts the image
 * picker and photo writer shadows in place. It checks that each create call hands out one more
 * than the latest tag, even while an earlier tag is busy or removed, and that a result reaches the
 * instance that asked for it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;
import com.zennovio.totsukitoka.TotsukitokaApplication;
import com.zennovio.uilib.Cocos2dxAPSAdBannerViewHelper;
import com.zennovio.uilib.Cocos2dxAdBannerViewHelper;
import com.zennovio.uilib.Cocos2dxAdNativeTemplateLoaderHelper;
import com.zennovio.uilib.Cocos2dxAdNativeTemplateWithMovieViewHelper;
import com.zennovio.uilib.Cocos2dxDatePickerHelper;
import com.zennovio.uilib.Cocos2dxFirebaseAnalyticsHelper;
import com.zennovio.uilib.Cocos2dxImagePickerHelper;
import com.zennovio.uilib.Cocos2dxPdfViewHelper;
import com.zennovio.uilib.Cocos2dxPhotoReaderHelper;
import com.zennovio.uilib.Cocos2dxPhotoWriterHelper;
import com.zennovio.uilib.Cocos2dxS3TransferManagerHelper;
import com.zennovio.uilib.Cocos2dxTimePickerHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void appStartsWithHelpersAndTracksForeground() {
        TotsukitokaApplication app = (TotsukitokaApplication) RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, so the engine registration
        // and the foreground flag checked below are already in place.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertSame(activity, Cocos2dxHelper.getActivity());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertTrue(app.isAppForeground());
        // The helpers' registries exist only once AppActivity has made them: each call below
        // looks up an unknown tag in one of them.
        assertFalse(Cocos2dxDatePickerHelper.isOpen(99));
        // Any exception thrown by a call in this block fails the test, so a helper that cannot
        // cope with a missing tag shows up here.
        assertFalse(Cocos2dxTimePickerHelper.isOpen(99));
        assertFalse(Cocos2dxPhotoReaderHelper._isReadCallback(99, "1"));
        Cocos2dxAPSAdBannerViewHelper.pause();
        Cocos2dxAdBannerViewHelper.pause();
        Cocos2dxAdNativeTemplateWithMovieViewHelper.pause();
        Cocos2dxAdNativeTemplateLoaderHelper._didHookEvent(99, 1, "");
        Cocos2dxFirebaseAnalyticsHelper.logEventLogin(99);
        Cocos2dxImagePickerHelper._choose(99, "");
        Cocos2dxPdfViewHelper.removePdfView(99);
        Cocos2dxPhotoWriterHelper._errorCallback(99);
        Cocos2dxS3TransferManagerHelper.removeS3TransferManager(99);

        // Only pause and stop are driven, not destroy, so the foreground flag has to drop on
        // stopping alone.
        controller.pause().stop();
        assertFalse(app.isAppForeground());
    }

    @Test
    @Config(shadows = {NativeShadows.ImagePicker.class, NativeShadows.PhotoWriter.class})
    public void newInstancesNeverTakeALiveTag() {
        // The activity is set up first so that the helpers have their registries; the controller
        // is not kept because only the helpers' static calls are used.
        Robolectric.buildActivity(AppActivity.class).setup();
        // Drops the native calls recorded during setup, so the list compared below holds only the
        // calls this test triggers.
        NativeCalls.clear();

        int picker = Cocos2dxImagePickerHelper.createImagePicker();
        int picker2 = Cocos2dxImagePickerHelper.createImagePicker();
        Cocos2dxImagePickerHelper.show(picker);
        // picker is still shown, yet the next tag must be picker2 + 1: if the first two were 1 and
        // 2, the third must be 3 and never a busy tag.
        assertEquals(picker2 + 1, Cocos2dxImagePickerHelper.createImagePicker());
        // The chosen URI must be reported to picker, the tag that show() was called on, not to
        // either of the later pickers.
        Cocos2dxImagePickerHelper.imageChooseResult(0, 0, new Intent().setData(Uri.parse("content://p/1")));

        int writer = Cocos2dxPhotoWriterHelper.createPhotoWriter();
        int writer2 = Cocos2dxPhotoWriterHelper.createPhotoWriter();
        Cocos2dxPhotoWriterHelper.auth(writer);
        assertEquals(writer2 + 1, Cocos2dxPhotoWriterHelper.createPhotoWriter());
        // authGrantedResult carries no tag, so it has to reach writer, the tag that auth() was
        // called on.
        Cocos2dxPhotoWriterHelper.authGrantedResult(true);
        // The expected list is in order: the picker's call comes before the writer's, as their
        // results were fed in.
        assertEquals(NativeCalls.list("choose(" + picker + ", content://p/1)", "authGrantedCallback(" + writer + ")"), NativeCalls.all());

        int manager = Cocos2dxS3TransferManagerHelper.createS3TransferManager();
        int manager2 = Cocos2dxS3TransferManagerHelper.createS3TransferManager();
        Cocos2dxS3TransferManagerHelper.removeS3TransferManager(manager);
        // Removing manager does not bring its tag back: with tags 1 and 2 and 1 removed, the next
        // create still gives 3.
        assertEquals(manager2 + 1, Cocos2dxS3TransferManagerHelper.createS3TransferManager());

        int analytics = Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics();
        int analytics2 = Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics();
        Cocos2dxFirebaseAnalyticsHelper.removeFirebaseAnalytics(analytics);
        // The analytics helper follows the same rule: the next tag is analytics2 + 1, not the tag
        // just removed.
        assertEquals(analytics2 + 1, Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics());
    }
}
