/*
 * Small working replacement for Firebase JobDispatcher's dispatcher (not served), under the
 * name the app calls. Scheduling runs the job at once: it starts the job's service with an
 * Intent that carries the job's extras and its tag.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public class e_2 {
    /** The Intent extra that carries the job's tag. */
    public static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final g_2 driver;

    public e_2(g_2 driver) {
        this.driver = driver;
    }

    /** A new job builder. */
    public n.b_2 a() {
        return new n.b_2();
    }

    /** Schedules the job: its service is started with the job's extras and tag. */
    public int a(n job) {
        Intent intent = new Intent(driver.context, job.service);
        if (job.extras != null) {
            intent.putExtras(job.extras);
        }
        intent.putExtra(EXTRA_TAG, job.tag);
        driver.context.startService(intent);
        return 0;
    }
}
