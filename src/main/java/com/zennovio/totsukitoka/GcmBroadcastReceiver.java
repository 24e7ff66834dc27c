package com.zennovio.totsukitoka;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.jobdispatcher.e_2;
import com.firebase.jobdispatcher.g_2;

/**
 * Every broadcast schedules its job under the same fixed tag.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        e_2 mDispatcher = new e_2(new g_2(context));

        String mTag = "totsukitoka-notification-tag";

        // Extras are forwarded unchanged and may be null when the intent carries none.
        Bundle mIntentExtras = intent.getExtras();

        //  Jadwalkan pekerjaan dengan Firebase Job Dispatcher
        mDispatcher.a(mDispatcher.a()
                .a(TotsukitokaJobService.class)       //  Kelas pekerjaan
                .a(mTag)                              //  Tag untuk mengidentifikasi pekerjaan
                .a(mIntentExtras)                     //  Param Ekstra
                .h());                                //  Buat pekerjaan dengan Builder ke objek Pekerjaan

        // Reports success back to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }

}
