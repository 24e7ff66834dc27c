/*
 * Small working replacement for Firebase JobDispatcher's simple job service (not served): a
 * started service that runs onRunJob with the job's extras off the main thread, then stops itself.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class SimpleJobService extends Service {

    public abstract int onRunJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        extras.remove(FirebaseJobDispatcher.EXTRA_TAG);
        final JobParameters job = new JobParameters(extras);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of onRunJob is ignored, unlike JobDispatcher, where RESULT_FAIL_RETRY
                // has the job rescheduled.
                onRunJob(job);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
