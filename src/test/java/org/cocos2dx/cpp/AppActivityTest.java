package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zennovio.totsukitoka.TotsukitokaApplication;
import com.zennovio.uilib.Cocos2dxDatePickerHelper;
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
        // The helpers' registries exist only once AppActivity has made them.
        assertFalse(Cocos2dxDatePickerHelper.isOpen(0));
        assertFalse(Cocos2dxTimePickerHelper.isOpen(0));

        controller.pause().stop();
        assertFalse(app.isAppForeground());
    }
}
