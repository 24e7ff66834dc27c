/*
 * Wraps one Firebase Analytics instance, bound to the current Cocos2d-x activity, and forwards
 * named events, the screen name and the user identity to it. Each method builds the event's
 * parameter Bundle, if there is one, and logs it. Every call is skipped while the instance is
 * null. The instances are created and called on the UI thread by Cocos2dxFirebaseAnalyticsHelper.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxFirebaseAnalytics  {

    private static final String TAG = "Cocos2dxFirebaseAnalytics";
    /**
     * Set once, in the constructor. Each method checks it for null first, so a missing instance
     * turns every call into a no-op instead of a crash.
     */
    private FirebaseAnalytics _firebaseAnalytics;

    public Cocos2dxFirebaseAnalytics() {
        // FirebaseAnalytics.getInstance returns the app-wide singleton, so several wrappers all
        // log into the same event stream.
        _firebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity());
    }

    public void logEventLogin() {
        if (_firebaseAnalytics != null) {
            // Events with no parameters pass a null Bundle.
            _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
        }
    }

    public void logEventSelectContent(String itemID, String contentType) {
        if (_firebaseAnalytics != null) {
            // Both values are stored as strings under the standard item-id and content-type
            // parameter keys that Firebase reports on.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    public void logEventShare(String itemID, String contentType) {
        if (_firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        }
    }

    public void logEventSignUp(String method) {
        if (_firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The sign-up method is the only parameter, under the standard method key.
            bundle.putString(FirebaseAnalytics.Param.METHOD, method);
            _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        }
    }

    public void logEventTutorialBegin() {
        if (_firebaseAnalytics != null) {
            _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
        }
    }

    public void logEventTutorialComplete() {
        if (_firebaseAnalytics != null) {
            _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
        }
    }

    public void setScreenName(String screenName) {
        if (_firebaseAnalytics != null) {
            // The screen is tied to the activity given here; the null third argument leaves the
            // screen class to Firebase's default.
            _firebaseAnalytics.setCurrentScreen(Cocos2dxHelper.getActivity(), screenName, null);
        }
    }

    public void setUserId(String userID) {
        if (_firebaseAnalytics != null) {
            _firebaseAnalytics.setUserId(userID);
        }
    }

    public void setUserProperty(String name, String value) {
        if (_firebaseAnalytics != null) {
            _firebaseAnalytics.setUserProperty(name, value);
        }
    }
}
