/*
 * Turns each local-notification broadcast into an immediate LocalNotificationJobService job that
 * carries the broadcast's extras unchanged.
 */
package com.zennovio.totsukitoka;

import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class LocalNotificationReceiver extends android.content.BroadcastReceiver
{
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent)
	{
		// The broadcast must carry extras; an absent flag or no reads as 0.
		final Bundle bundle = intent.getExtras();

		final int flag = bundle.getInt("flag");
		final int no = bundle.getInt("no");
		final String tag = String.valueOf(flag) + String.valueOf(no);

		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
		
		Job.Builder builder = dispatcher.newJobBuilder();
		builder.setService(LocalNotificationJobService.class);
		// The tag joins flag and no, so flag 3 and no 12 end in "-312". Because setReplaceCurrent
		// is true, a newer job with the same tag replaces a pending one.
		builder.setTag("totsukitoka-localnotification-tag-" + tag);
		builder.setExtras(bundle);
		builder.setTrigger(Trigger.NOW);
		builder.setReplaceCurrent(true);
		builder.setLifetime(1);
		dispatcher.schedule(builder.build());

		setResultCode(android.app.Activity.RESULT_OK);
	}
}
