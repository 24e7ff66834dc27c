/*
 * Small working replacement for Firebase JobDispatcher's driver (not served): it holds the
 * context that jobs' services are started from.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
