/*
 * Small working replacement for Firebase JobDispatcher's driver (not served): it holds the
 * context that jobs' services are started from.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class g_2 {
    final Context context;

    public g_2(Context context) {
        this.context = context;
    }
}
