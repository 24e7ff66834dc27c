/*
 * Small working replacement for Firebase JobDispatcher's dispatcher (not served). Scheduling runs
 * the job at once: it starts the job's service with an Intent that carries the job's extras and
 * its tag.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public class FirebaseJobDispatcher {
    /** The Intent extra that carries the job's tag. */
    public static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job: its service is started with the job's extras and tag. */
    public int schedule(Job job) {
        // Starts the service at once, unlike JobDispatcher, where Google Play services run the job
        // when its trigger fires.
        Intent intent = new Intent(driver.context, job.service);
        if (job.extras != null) {
            intent.putExtras(job.extras);
        }
        intent.putExtra(EXTRA_TAG, job.tag);
        driver.context.startService(intent);
        return 0;
    }
}
