package com.zennovio.testing;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side recorder of FirebaseAnalytics: each call that reaches it is recorded in NativeCalls,
 * with a Bundle written as its sorted key=value pairs.
 */
@Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
public class AnalyticsRecorder {

    @Implementation
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(params.get(key));
            }
        }
        NativeCalls.record("logEvent", name, sb.append('}'));
    }

    @Implementation
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        NativeCalls.record("setCurrentScreen", screenName);
    }

    @Implementation
    public void setUserId(String id) {
        NativeCalls.record("setUserId", id);
    }

    @Implementation
    public void setUserProperty(String name, String value) {
        NativeCalls.record("setUserProperty", name, value);
    }
}
