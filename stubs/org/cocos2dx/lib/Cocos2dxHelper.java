/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: keeps the running Cocos2dxActivity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    /**
     * Only keeps the activity; the real init also sets up engine state.
     */
    public static void init(final Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
