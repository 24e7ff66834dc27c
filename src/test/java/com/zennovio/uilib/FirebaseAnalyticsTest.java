package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;

import com.zennovio.testing.AnalyticsRecorder;
import com.zennovio.testing.NativeCalls;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsRecorder.class)
public class FirebaseAnalyticsTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        NativeCalls.clear();
    }

    @Test
    public void eventsReachFirebaseAnalyticsWithTheirParameters() {
        int tag = Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics();
        assertEquals(tag + 1, Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics());

        Cocos2dxFirebaseAnalyticsHelper.logEventLogin(tag);
        Cocos2dxFirebaseAnalyticsHelper.logEventSelectContent(tag, "item7", "article");
        Cocos2dxFirebaseAnalyticsHelper.logEventShare(tag, "item8", "photo");
        Cocos2dxFirebaseAnalyticsHelper.logEventSignUp(tag, "mail");
        Cocos2dxFirebaseAnalyticsHelper.logEventTutorialBegin(tag);
        Cocos2dxFirebaseAnalyticsHelper.logEventTutorialComplete(tag);
        Cocos2dxFirebaseAnalyticsHelper.setScreenName(tag, "top");
        Cocos2dxFirebaseAnalyticsHelper.setUserId(tag, "u1");
        Cocos2dxFirebaseAnalyticsHelper.setUserProperty(tag, "gender", "2");

        assertEquals(list(
                "logEvent(login, {})",
                "logEvent(select_content, {content_type=article, item_id=item7})",
                "logEvent(share, {content_type=photo, item_id=item8})",
                "logEvent(sign_up, {method=mail})",
                "logEvent(tutorial_begin, {})",
                "logEvent(tutorial_complete, {})",
                "setCurrentScreen(top)",
                "setUserId(u1)",
                "setUserProperty(gender, 2)"), NativeCalls.all());
    }

    @Test
    public void unknownAndRemovedTagsAreIgnored() {
        int tag = Cocos2dxFirebaseAnalyticsHelper.createFirebaseAnalytics();
        Cocos2dxFirebaseAnalyticsHelper.logEventLogin(tag + 5);
        Cocos2dxFirebaseAnalyticsHelper.removeFirebaseAnalytics(tag);
        Cocos2dxFirebaseAnalyticsHelper.logEventLogin(tag);
        assertEquals(list(), NativeCalls.all());
    }
}
