/*
 * Keeps a registry of analytics wrappers keyed by integer tags, so native game code can refer to
 * them by number. createFirebaseAnalytics hands out the next tag at once, while the wrapper itself
 * is built and stored later on the UI thread. Every other method posts a Runnable to the UI thread
 * that looks the tag up and forwards the call only if an entry exists. Calls made from one thread
 * reach the map in the order they were made, so a log call made right after create finds its
 * wrapper. The helper must be constructed before any static method runs, because the constructor
 * creates the map.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxFirebaseAnalyticsHelper {

    private static final String TAG = "Cocos2dxFirebaseAnalyticsHelper";
    /**
     * Maps tags to wrappers and is only read or written inside UI-thread Runnables. Constructing
     * the helper replaces it with an empty map, which drops every earlier registration.
     */
    private static SparseArray<Cocos2dxFirebaseAnalytics> analyticses;
    /**
     * Next tag to hand out. It starts at 0 and goes up by one per create, so a removed tag is not
     * handed out again unless the int overflows.
     */
    private static int _analyticsTag;

    public Cocos2dxFirebaseAnalyticsHelper() {
        analyticses = new SparseArray<Cocos2dxFirebaseAnalytics>();
    }

    public static int createFirebaseAnalytics(){
        // Captured before the increment, so the Runnable stores the wrapper under the same tag
        // that is returned. For example, with _analyticsTag at 3 the wrapper goes in at 3, 3 is
        // returned and the counter becomes 4.
        final int analyticsTag = _analyticsTag;
        Activity myActivity = Cocos2dxHelper.getActivity();
        // The wrapper is built on the UI thread together with the map write, so its getInstance
        // call and the registration happen in one step.
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = new Cocos2dxFirebaseAnalytics();

                analyticses.put(analyticsTag, analytics);
            }
        });

        // Returns the tag right away, possibly before the Runnable has run; later calls still find
        // the entry because they are queued behind it.
        return _analyticsTag++;
    }

    public static void logEventLogin(final int index){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // An unknown or removed tag gives null and the event is silently dropped; every
                // forwarding method below uses the same lookup.
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.logEventLogin();
                }
            }
        });
    }

    public static void logEventSelectContent(final int index, final String itemID, final String contentType) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.logEventSelectContent(itemID, contentType);
                }
            }
        });
    }

    public static void logEventShare(final int index, final String itemID, final String contentType) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.logEventShare(itemID, contentType);
                }
            }
        });
    }

    public static void logEventSignUp(final int index, final String method) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.logEventSignUp(method);
                }
            }
        });
    }

    public static void logEventTutorialBegin(final int index){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.logEventTutorialBegin();
                }
            }
        });
    }

    public static void logEventTutorialComplete(final int index){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.logEventTutorialComplete();
                }
            }
        });
    }

    public static void removeFirebaseAnalytics(final int index){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    // Only the map entry is dropped, so later calls with this tag become no-ops;
                    // events already logged are not affected.
                    analyticses.remove(index);
                }
            }
        });
    }

    public static void setScreenName(final int index, final String screenName){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.setScreenName(screenName);
                }
            }
        });
    }

    public static void setUserId(final int index, final String userID){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    // A null user ID is passed through to Firebase unchanged.
                    analytics.setUserId(userID);
                }
            }
        });
    }

    public static void setUserProperty(final int index, final String name, final String value){
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxFirebaseAnalytics analytics = analyticses.get(index);
                if (analytics != null) {
                    analytics.setUserProperty(name, value);
                }
            }
        });
    }
}
