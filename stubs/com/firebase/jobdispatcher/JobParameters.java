/*
 * Small working replacement for Firebase JobDispatcher's job parameters (not served): the extras
 * that the job was scheduled with.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    private final Bundle extras;

    JobParameters(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
