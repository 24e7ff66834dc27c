/*
 * Hands each received broadcast to a Firebase JobDispatcher job that runs TotsukitokaJobService,
 * forwarding the broadcast's extras unchanged so the service does the work outside the receiver.
 */
package com.zennovio.totsukitoka;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseJobDispatcher mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        // Every broadcast uses this same fixed tag, so jobs from different messages share one
        // identifier.
        String mTag = "totsukitoka-notification-tag";

        Bundle mIntentExtras = intent.getExtras();

        //  Jadwalkan pekerjaan dengan Firebase Job Dispatcher
        mDispatcher.schedule(mDispatcher.newJobBuilder()
                .setService(TotsukitokaJobService.class)    //  Kelas pekerjaan
                .setTag(mTag)                               //  Tag untuk mengidentifikasi pekerjaan
                .setExtras(mIntentExtras)                   //  Param Ekstra
                .build());                                  //  Buat pekerjaan dengan Builder ke objek Pekerjaan

        // Reports success to the sender of an ordered broadcast once the job has been scheduled.
        setResultCode(Activity.RESULT_OK);
    }

}
