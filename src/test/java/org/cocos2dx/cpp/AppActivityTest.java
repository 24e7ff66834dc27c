package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void appStartsWithHelpersAndTracksForeground() {
        TotsukitokaApplication app = (TotsukitokaApplication) RuntimeEnvironment.getApplication();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertSame(activity, Cocos2dxHelper.getActivity());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertTrue(app.isAppForeground());
        // The helpers' registries exist only once AppActivity has made them: each call below
        // looks up an unknown tag in one of them.
        assertFalse(Cocos2dxDatePickerHelper.isOpen(99));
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

        controller.pause().stop();
        assertFalse(app.isAppForeground());
    }
}
